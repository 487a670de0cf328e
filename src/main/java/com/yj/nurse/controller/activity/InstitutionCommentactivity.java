/*
 * Supplies the nurse-to-institution comment form to CommentActivity: the endpoint path and three
 * rated aspects, each with labels and server codes lined up by index.
 */
package com.yj.nurse.controller.activity;

import com.yj.nurse.model.User;

/**
 * 护士点评机构: 环境、工作量、服务内容, 带星级和评论
 */
public class InstitutionCommentactivity extends CommentActivity {

    @Override
    protected void initItems(User user) {
        path = "nurse/institutionComment.xhtml";
        keys = new String[]{"institution_environment", "workload", "service_content"};
        items = new String[][]{{"环境安全", "环境危险"}, {"工作量轻松", "工作量适中", "工作量大"}, {"内容与描述相符", "内容与描述不符"}};
        codes = new String[][]{{"0", "1"}, {"2", "1", "0"}, {"0", "1"}};
    }
}
