package com.velretor.www.tufangyun.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.velretor.www.tufangyun.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.zackratos.ultimatebar.UltimateBar;

/**
 * function: 条款信息-服务条款
 */
public class TermsService extends AppCompatActivity {

    private TextView mTvservice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ftbe_service);
        mTvservice = findViewById(R.id.tv_ftbe_service);
        //流读取文件
        InputStream in = super.getResources().openRawResource(R.raw.userservice);
        // The file is read line by line, so its spaces and blank lines stay as written. For
        // example, "a b\n\nc" shows as "a b\n\nc\n". An empty file gives empty text.
        Scanner scan = new Scanner(in);
        StringBuffer buf = new StringBuffer();
        while (scan.hasNextLine()) {
            buf.append(scan.nextLine());
            buf.append("\n");
        }
        // Closing the Scanner also closes the stream it wraps.
        scan.close();
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mTvservice.setText(buf.toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ultimateBarStatus();
        }
    }
    private void ultimateBarStatus() {//隐藏状态栏
        UltimateBar ultimateBar = new UltimateBar(this);
        ultimateBar.setHintBar();
    }

}
