/*
 * Drives a UnionPay payment. setPay posts a loading dialog, then posts a second task that
 * dismisses it and launches the plugin with the transaction number tn. broadcastResult converts
 * the plugin's pay_result extra into an errCode broadcast for MyBroad receivers.
 */
package com.yj.nurse.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class PayUtil_Bank {
  private Activity context;
  ProgressDialog mLoadingDialog;
  private Handler mHandler;
  private String tn;
  /**
   * Passed unchanged as the plugin mode on every launch.
   */
  private final String mMode="01";
  public PayUtil_Bank(Handler mHandler, Activity context) {
      super();
      this.mHandler = mHandler;
      this.context = context;
  }

  public void setPay(String tn) {
       // Both tasks go through the same Handler, which runs posts in order. So the dialog exists
       // before op's task reads mLoadingDialog, and tn is assigned before that task reads it.
       this.showdia();
       this.tn=tn;
       this.op();

  }

  /**
   * @Title: showdia
   * @Description: 显示弹窗
   */
  private void showdia() {
      mHandler.post(new Runnable() {
          @Override
          public void run() {
              mLoadingDialog = ProgressDialog.show(context, "",
                      "正在努力的获取tn中,请稍候...", true);
          }

      });

  }

  /**
   * @Title: op
   * @Description: 执行
   */
  private void op() {
      mHandler.post(new Runnable() {

          @Override
          public void run() {
              // Relies on showdia's task having already run on this handler.
              if (mLoadingDialog.isShowing()) {
                  mLoadingDialog.dismiss();
              }
              // A null tn only gets a toast; an empty tn passes here and gets openpay's error
              // dialog.
              if(tn!=null){
                openpay(tn);
              }else{
                Toast.makeText(context, "获取tn失败", Toast.LENGTH_SHORT).show();
              }
              

          }
      });

  }

  public void openpay(String tn) {
      if (tn == null || tn.length() == 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle("错误提示");
          builder.setMessage("网络连接失败,请重试!");
          builder.setNegativeButton("确定", 
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  });
          builder.create().show();
      } else {
          doStartUnionPayPlugin(context, tn, mMode);
      }
  }

  
  public void  doStartUnionPayPlugin(Activity activity, String tn,
          String mode) {

      UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn,
          mode);
  }
  
  
  
  /**
   * Returns without broadcasting when no result data arrived.
   */
  public void broadcastResult(Intent data, Activity context, String order_id) {
      {
          if (data == null) {
              return;
          }
          String str = data.getExtras().getString("pay_result");
          Intent intent = new Intent();
          intent.setAction(MyBroad.FLAG);
          // Maps success, fail and cancel (case-insensitive) to "0", "-1" and "-2", the codes
          // MyBroad recognises. Any other result is broadcast with no errCode extra.
          if (str.equalsIgnoreCase("success")) {
              intent.putExtra("errCode", "0");
              Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
          } else if (str.equalsIgnoreCase("fail")) {
              intent.putExtra("errCode", "-1");
              Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
          } else if (str.equalsIgnoreCase("cancel")) {
              intent.putExtra("errCode", "-2");
              Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
          }
          // Sent after the toast, so MyBroad subclasses get recall for each non-null result.
          context.sendBroadcast(intent);

      }
  }

}
