/*
 * Collects a feedback message and optional contact details, then posts them to EventManager as an
 * EmpProposalReportEvent. onCreate locks portrait unless landscape is supported, picks the pad or
 * phone layout, and wires a submit image. If the layout has the pad button, it gets the same
 * handler. Both handlers copy the two inputs into shared fields and show a toast instead of
 * sending when the message is empty.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpProposalReportEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.json.JSONException;

public class EmpProposaReportActivity extends Activity{
	private String contactinfo,message;
	private EditText emp_proposa_comment_input,emp_proposa_address_input;
	private ImageView emp_about_taskbar_goback,emp_proposa_submit;
	private RelativeLayout emp_proposar_taskbar;
	private Button emp_pad_oprator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Orientation and window feature are both set before setContentView.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Sets the shared context but, unlike the more screen, does not call GaeaMain.addActivity.
		// That is why onDestroy has nothing to remove.
		GaeaMain.setContext(this);
		
		
		if(Global.isPAD){
		    setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_proposareport_pad"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_proposareport"));
		}
		
		emp_about_taskbar_goback = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_proposa_back"));
		emp_proposa_submit = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_proposa_submit"));
		emp_proposa_comment_input = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_proposa_comment_input"));
		emp_proposa_address_input = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_proposa_address_input"));
		emp_proposar_taskbar=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_proposar_taskbar"));
		emp_pad_oprator=(Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_pad_oprator"));
	
		
	// On a tablet the top taskbar is hidden, which also hides the back and submit images. The pad
	// button then becomes the only way to submit.
	if(Global.isPAD){
			emp_proposar_taskbar.setVisibility(View.GONE);
		}
		
        emp_about_taskbar_goback.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        emp_proposa_submit.setOnClickListener(new OnClickListener() {
            
            @Override
			public void onClick(View v) {
				contactinfo = emp_proposa_address_input.getText().toString();
				message = emp_proposa_comment_input.getText().toString();
				
				// Only the message is required. The contact field may be empty and is sent as
				// typed, while an empty message is refused with a toast.
				if(message != null && message.length() > 0){
					EmpProposalReportEvent e = new EmpProposalReportEvent();
					e.appid_ = "home_exmobi@welmerex";
					try {
						e.requestData.put("version", Global.getGlobal().empVersion);
						e.requestData.put("contactinfo", contactinfo);
						e.requestData.put("message", message);
					} catch (JSONException e1) {
					}

					// The screen stays open after posting. The reply to the event is handled
					// outside this class.
					EventManager.getInstance().postEvent(3, e, EmpProposaReportActivity.this);
				}else{
					Toast.makeText(EmpProposaReportActivity.this, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
				}
			}
        });
        // The null check lets the phone layout leave out the pad button. Its handler repeats the
        // submit logic exactly, so any change must be made in both places.
        if(emp_pad_oprator!=null){
        	emp_pad_oprator .setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					contactinfo = emp_proposa_address_input.getText().toString();
					message = emp_proposa_comment_input.getText().toString();
					
					if(message != null && message.length() > 0){
						EmpProposalReportEvent e = new EmpProposalReportEvent();
						e.appid_ = "home_exmobi@welmerex";
						try {
							e.requestData.put("version", Global.getGlobal().empVersion);
							e.requestData.put("contactinfo", contactinfo);
							e.requestData.put("message", message);
						} catch (JSONException e1) {
						}

						EventManager.getInstance().postEvent(3, e, EmpProposaReportActivity.this);
					}else{
						Toast.makeText(EmpProposaReportActivity.this, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
					}
				}
        		
        	});
        }
      
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
    @Override
    public void onResume(){
        GaeaMain.setContext(this);
        MobArkAgent.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause(){
		MobArkAgent.onPause(this);
        super.onPause();
    }

    /**
     * Every key is reported as consumed. Back finishes the screen, and all other keys, volume
     * included, get no default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        default:
            break;
        }
        return true;
    }
}
