/*
 * Shows the text passed in the intent extra "valueString" on a one-button screen. It returns
 * result 1 when the button is pressed and RESULT_CANCELED on back, so the caller can tell the two
 * apart.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;

public class Dialog_OK extends Activity  implements View.OnClickListener
{
	private Button btn_pop_ok;    //确认
	private TextView lbl_tips1;
	private String valueString;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_dialog_1);
		
		initView();	
		loadData();
    }

	private void initView() 
	{
		btn_pop_ok = (Button)findViewById(R.id.btn_pop_ok);
		lbl_tips1 = (TextView)findViewById(R.id.lbl_tips1);
		btn_pop_ok.setOnClickListener(this);
	}

    
    
	private void loadData() 
	{	 
		Bundle bundle = getIntent().getExtras();
		
	    // Without extras the label keeps the text from the layout.
	    if (bundle!=null)
	    {		        	
	        valueString = bundle.getString("valueString");
            lbl_tips1.setText(valueString);
	     }
	}
	
	
    /************************
     * 用户行为（action）
     * 
     ************************/
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{ 
		    case R.id.btn_pop_ok:
		    	 // Result 1 marks confirmation; the fall-through into default only reaches a
		    	 // break.
		    	 setResult(1);
		    	 finish();
		    	 
		    default:
		        	break;
		}
	}

	
	
    /****************
     *  按键事件处理 
     ****************/
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean flag;

        // Back returns RESULT_CANCELED and consumes the key, so the caller can tell it apart from OK.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { 		
        	setResult(RESULT_CANCELED);
        	finish();
            flag = true;  
        }
        else
        {
        	 flag = super.onKeyDown(keyCode, event); 
        }
           
        return flag;  
    }	
    
    
    @Override
	public void onResume()
    {	
		super.onResume();	
		// TCAgent session tracking, paired with onPause.
		TCAgent.onResume(this);
	}
    
	
	@Override
	public void onPause()
	{	
		super.onPause();	
		TCAgent.onPause(this);
	}
}
