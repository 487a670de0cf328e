package com.yj.nurse.controller.activity;

/**
 * 专科指导案: 被服务人 ("patient_id") 的各订单或一个订单 ("orderId") 的专科指导方案, 界面同医嘱
 */
public class CustomEptGuidanceActivity extends DoctorAdviceActivity {

    @Override
    protected String title() {
        return "专科指导案";
    }

    @Override
    protected String path() {
        return "custom/expertGuidance.xhtml";
    }
}
