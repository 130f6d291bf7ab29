/*
 * Provides a dialog for rating and commenting on the app held in
 * EmpAppDetialActivity.currentAppInfo. onCreate loads the layout, then initView binds the comment
 * box, the submit button and five star images. initListener makes each star set the rating,
 * redrawing only the stars that change. Submit posts an AppEvaluationEvent with the app fields,
 * the star count and the comment, and then cancels the dialog.
 */
package com.welmerex.gaea.client.html.emppad;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.AppEvaluationEvent;
import com.welmerex.gaea.client.html.emp.EmpAppDetialActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONException;

public class EmpPinfenCustomDialog extends AlertDialog {
    /** 提交按钮 */
    Button submitBtn;
    /** 评论 */
    EditText comment;
    /** 星级 */
    int stars;
    private Context context_;
    /** 星级 */
    ImageView[] imgArray = new ImageView[5];
    public EmpPinfenCustomDialog(Context context) {
        super(context);
        context_ = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getResourcesIdentifier(context_,"R.layout.emp_appcomment_pad"));
        // An AlertDialog normally keeps the soft keyboard from appearing; clearing this flag lets
        // the comment EditText receive input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }
    private void initView() {
        int id = Utils.getResourcesIdentifier(context_,"R.id.emp_comments");
        comment = (EditText) findViewById(id);
        int submit_id = Utils.getResourcesIdentifier(context_,"R.id.emp_appcomment_submit_button");
        submitBtn = (Button) findViewById(submit_id);
        int imgid1=Utils.getResourcesIdentifier(context_, "R.id.emp_star_image1");
        imgArray[0] = (ImageView)findViewById(imgid1);
        int imgid2=Utils.getResourcesIdentifier(context_, "R.id.emp_star_image2");
        imgArray[1] = (ImageView)findViewById(imgid2);
        int imgid3=Utils.getResourcesIdentifier(context_, "R.id.emp_star_image3");
        imgArray[2] = (ImageView)findViewById(imgid3);
        int imgid4=Utils.getResourcesIdentifier(context_, "R.id.emp_star_image4");
        imgArray[3] = (ImageView)findViewById(imgid4);
        int imgid5=Utils.getResourcesIdentifier(context_, "R.id.emp_star_image5");
        imgArray[4] = (ImageView)findViewById(imgid5);
    }

    private void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// With no current app the click does nothing and the dialog stays open. The star
            	// count is sent as it stands, so it is 0 if no star was tapped.
            	if(EmpAppDetialActivity.currentAppInfo != null){
            		 AppEvaluationEvent event = new AppEvaluationEvent();
            			AppDataInfo info = EmpAppDetialActivity.currentAppInfo;
            	        event.appid_="home_exmobi@welmerex";
            	        try {
            	            event.requestData.put("version",Global.getGlobal().empVersion);
            	            event.requestData.put("appid",info.appid_);
            	            event.requestData.put("appname",info.name_);
            	            event.requestData.put("appversion",info.serversion_);
            	            event.requestData.put("starnumber",stars);
            	            event.requestData.put("message", comment.getText());
            	        } catch (JSONException e) {
            	        	
            	        }
            	        EventManager.getInstance().postEvent(3, event, context_);
            	        cancel();
            	}
               
               
            }
            
        });
        
        for(int i = 0 ; i < 5 ; i++){
            final int index = i;
            imgArray[i].setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                	// setStarImage must run before stars is updated, because it redraws only the
                	// range between the old and the new count.
                	setStarImage(index+1);
                	stars = index+1;
                    
                }
                
            });
        }
    }
    
    /**
     * Fills or empties only the stars between the old rating and n. For example, from stars=2,
     * tapping the fourth star (n=4) fills indices 2 and 3. Tapping the first star next (n=1)
     * empties indices 1 through 3. Tapping the current star changes nothing.
     */
    void setStarImage(int n){
    	if(n > stars){
    		for(int i = stars ; i < n  ; i++){
    			imgArray[i].setImageResource(Utils.getResourcesIdentifier(context_, "R.drawable.emp_star_fill"));
    		}
    	}else if(n < stars){
    		for(int i = n ; i < stars ; i++){
    			imgArray[i].setImageResource(Utils.getResourcesIdentifier(context_, "R.drawable.emp_star_empty"));
    		}
    	}
    }

  }
