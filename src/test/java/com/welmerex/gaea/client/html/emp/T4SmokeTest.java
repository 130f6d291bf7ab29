package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import android.widget.*;
import android.view.View;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class T4SmokeTest {
	@Test
	public void smoke() throws Exception {
		startApp("alice", "alice123");
		view("emp_appmng_img").performClick();
		screen(EmpAppManagerActivity.class, 3000);
		ListView lv = view("emp_appmange_myapplist");
		System.out.println("MYAPPS " + lv.getAdapter().getCount());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("APP " + ((com.welmerex.gaea.client.os.AppDataInfo) lv.getAdapter().getItem(i)).appid_);
		view("appmanager_operate_update").performClick();
		until(() -> false, 3000);
		lv = view("emp_appmange_appupdate");
		System.out.println("UPD " + lv.getAdapter().getCount() + " " + ((TextView) view("emp_appm_emptyinfo1")).getText());
	}
}
