/*
 * Shows a custom two-button dialog with a title and message, and reports which button was pressed
 * to a callback object. setDialog must run first, because the button-title setters and show both
 * use the context it stores. Each button calls the callback, if one was given, and then dismisses
 * the dialog. Every call to show builds a new Dialog and replaces the stored one.
 */
package com.belremex.bdood.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.com.pakcharkh.bdood.R;

public class MyDialog {
    Dialog dialog;
    Context context;
    String title;
    String message;
    String btn1Title;
    String btn2Title;
    /**
     * Resolves a string resource id, so context must already be set by setDialog or this throws a
     * NullPointerException.
     */
    public void setBtn1Title(int id){
        this.btn1Title=context.getString(id);
    }
    public void setBtn2Title(int id){
        this.btn2Title=context.getString(id);
    }
    MyDialogResult result;
    /**
     * Both methods are empty by default, so callers override only the button they care about.
     */
    public static class  MyDialogResult{
        public void onBtnYes(){};
        public void onBtnNo(){};
    }
    public void setDialog(Context context, String title, String message,
                          MyDialogResult result) {
            this.context = context;
            this.title=title;
            this.message=message;
            this.result=result;
    }
    public void show(){
        // A new Dialog is built on each call; getDialog returns null until show has run once.
        dialog = new Dialog(context,R.style.MYDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView tv_title=(TextView)dialog.findViewById(R.id.dialog_tv_title);
        tv_title.setText(this.title);
        TextView tv_message=(TextView)dialog.findViewById(R.id.dialog_tv_message);
        tv_message.setText(this.message);
        // if accept is clicked
       Button btn_YES=(Button)dialog.findViewById(R.id.dialog_btn_yes);
       btn_YES.setText(this.btn1Title);
       btn_YES.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // result may be null; the dialog is still dismissed.
                if(result != null)
                {
                    result.onBtnYes();
                }
                dialog.dismiss();
            }
        });
        Button btn_no=(Button)dialog.findViewById(R.id.dialog_btn_no);
        btn_no.setText(this.btn2Title);
        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(result != null)
                {
                    result.onBtnNo();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    public Dialog getDialog(){
        return this.dialog;
    }
}
