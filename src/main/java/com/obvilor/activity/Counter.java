/*
 * Simple-interest return calculator. It turns an amount, a month count and an annual rate in
 * percent into a monthly interest, a total interest and a final total. Every edit in any of the
 * three fields re-runs doOk through that field's watcher, so the three result labels follow the
 * input live. OK and Done on the rate field call doOk directly. Reset clears all three fields, and
 * through their watchers the labels drop to 0.00. Each field's clear button follows the same focus
 * and emptiness rules as its watcher.
 */
package com.obvilor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obvilor.R;

public class Counter extends Activity  implements View.OnClickListener, TextView.OnEditorActionListener,
                                                       View.OnFocusChangeListener
{
	private ImageButton btn_bar_left, btn_clear_amount,btn_clear_month, btn_clear_rate;
	/**
	 * The three result labels, written only by doOk.
	 */
	private TextView title, lbl_monthget,lbl_allget,lbl_allamount;
	private EditText  txt_amount, txt_month, txt_rate;
	private Button    btn_reset,btn_ok;

	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_counter);
		
		initView();	
		loadData();
    }

	private void initView() 
	{
		btn_bar_left  = (ImageButton)findViewById(R.id.btn_bar_left);
		title         = (TextView)findViewById(R.id.title);
		btn_clear_amount = (ImageButton)findViewById(R.id.btn_clear_amount);	
		btn_clear_month = (ImageButton)findViewById(R.id.btn_clear_month);
		btn_clear_rate = (ImageButton)findViewById(R.id.btn_clear_rate);
		btn_reset = (Button)findViewById(R.id.btn_reset);	
		btn_ok = (Button)findViewById(R.id.btn_ok); 
		
		lbl_allget = (TextView)findViewById(R.id.lbl_allget);
		lbl_monthget = (TextView)findViewById(R.id.lbl_monthget);
		lbl_allamount = (TextView)findViewById(R.id.lbl_allamount);
		
		txt_amount    = (EditText)findViewById(R.id.txt_amount);		
		txt_month = (EditText)findViewById(R.id.txt_month);
		txt_rate       = (EditText)findViewById(R.id.txt_rate);
		
		
		btn_bar_left.setOnClickListener(this);
		btn_clear_amount.setOnClickListener(this);
		btn_clear_month.setOnClickListener(this);	
		btn_clear_rate.setOnClickListener(this);	
		btn_reset.setOnClickListener(this);	
		btn_ok.setOnClickListener(this);	

		// Every watcher ends by calling doOk, so results are recomputed on each keystroke.
		txt_amount.addTextChangedListener(textWatcher1);
		txt_amount.setOnFocusChangeListener(this);
		
		txt_month.addTextChangedListener(textWatcher2);
		txt_month.setOnFocusChangeListener(this);
		
		txt_rate.addTextChangedListener(textWatcher3);
		txt_rate.setOnFocusChangeListener(this);
		// Only the rate field, the last input, submits on Done.
		txt_rate.setOnEditorActionListener(this);
	}

	private void loadData() 
	{

		btn_bar_left.setImageResource(R.drawable.icon_back);
		title.setText("收益计算器");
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
		    case R.id.btn_bar_left:		
		        // No setResult is called, so the caller receives RESULT_CANCELED, the Activity
		        // default.
		        finish(); 	
		        break;
		        
		    case R.id.btn_ok:	
		    	doOk();
		    	break;
		    	
		    case R.id.btn_clear_amount:	
		    	txt_amount.setText("");
		    	break;	
		    	
		    case R.id.btn_clear_month:	
		    	txt_month.setText("");
		    	break;
		    	
		    case R.id.btn_clear_rate:	
		    	txt_rate.setText("");
		    	break;	
		    	
		    // Each setText("") fires that field's watcher and so doOk. Once the amount is empty,
		    // every label shows 0.00.
		    case R.id.btn_reset:	
		    	txt_amount.setText("");
		    	txt_month.setText("");
		    	txt_rate.setText("");
		    	break;	
		}
	}
	
	
	
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// A focused, non-empty field shows its clear button, and losing focus always hides it.
		if(((TextView) v).hasFocus()) 
		{
			String txt = ((TextView) v).getText().toString();
			
			if (!txt.equals(""))
			{
				switch(v.getId())
				{
				    case R.id.txt_amount:
				    	btn_clear_amount.setVisibility(View.VISIBLE);
				    	break;
				    	
				    case R.id.txt_month:
				    	btn_clear_month.setVisibility(View.VISIBLE);
				    	break;
				    	
				    case R.id.txt_rate:
				    	btn_clear_rate.setVisibility(View.VISIBLE);
				    	break;
				} 
			}
		} 
		else 
		{
			switch(v.getId())
			{
			     case R.id.txt_amount:
			    	 btn_clear_amount.setVisibility(View.GONE);
			    	 break;
			    	 
			     case R.id.txt_month:
			    	btn_clear_month.setVisibility(View.GONE);
				    	break;
				    	
			     case R.id.txt_rate:
			    	   btn_clear_rate.setVisibility(View.GONE);
				    	break;			    	 
			}
		}
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		switch (v.getId())
		{
		   case R.id.txt_rate:		   
			    // Done on the rate field recomputes. Returning false leaves the action unconsumed.
			    if (actionId == EditorInfo.IME_ACTION_DONE)  
		        {
		        	doOk();  
		        }
		   break;
		}
			
		return false;
	}
	
	
	/**
	 * Simple interest, no compounding. Empty fields count as zero, so a partly filled form shows
	 * 0.00 rather than blanks. So do a month count past int and a rate that does not parse yet (a
	 * lone "."); the amount field takes digits only. Example: amount 10000, rate 12, months 6 gives
	 * 100.00 a month, 600.00 interest and 10600.00 in total.
	 */
	private void doOk()
	{
		// All three inputs start at zero, so any field left empty contributes zero.
		Double amt=0.0,rate=0.0;
		int months=0;
		
		if (!txt_amount.getText().toString().equals(""))  amt = Double.parseDouble(txt_amount.getText().toString());
		// A value that fails to parse is ignored and stays zero.
		try { if (!txt_month.getText().toString().equals(""))  months = Integer.parseInt(txt_month.getText().toString()); } catch (NumberFormatException e) { }
		try { if (!txt_rate.getText().toString().equals(""))  rate = Double.parseDouble(txt_rate.getText().toString()); } catch (NumberFormatException e) { }
			
		// The rate is read as yearly percent: /12 gives the month and /100 the fraction. Months
		// play no part, so this label fills in before a month count is typed; e.g. amount 5000 at
		// rate 6 shows 25.00.
		lbl_monthget.setText(String.format("%.2f", amt*rate/12/100));
		// With months empty or 0, total interest is 0.00, and the next label equals the amount,
		// e.g. 5000.00.
		lbl_allget.setText(String.format("%.2f", amt*rate*months/12/100));
		// %.2f rounds to two decimals and formats with the device's default locale.
		lbl_allamount.setText(String.format("%.2f", amt+amt*rate*months/12/100));
	}
	
	
	
	/*******************
	 *   投资金额排除
	 *******************/
	private TextWatcher textWatcher1 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			if (txt_amount.getText().toString().equals(""))	
			{
				btn_clear_amount.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_amount.getVisibility() != View.VISIBLE)
				{
					btn_clear_amount.setVisibility(View.VISIBLE);	
				}
			}
			// onTextChanged runs after the text has changed, so doOk reads the new value.
			doOk();
		}
	};
	
	
	/*******************
	 *   投资月份排除
	 *******************/
	private TextWatcher textWatcher2 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			if (txt_month.getText().toString().equals(""))	
			{
				btn_clear_month.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_month.getVisibility() != View.VISIBLE)
				{
					btn_clear_month.setVisibility(View.VISIBLE);	
				}
			}
			// Same recompute for the month field.
			doOk();
		}
	};
	
	
	/*******************
	 *   投资利率排除
	 *******************/
	private TextWatcher textWatcher3 = new TextWatcher() 
	{

		public void afterTextChanged(Editable s) 
		{

		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) 
		{   
				
			if (txt_rate.getText().toString().equals(""))	
			{
				btn_clear_rate.setVisibility(View.GONE);
			}
			else
			{
				if(btn_clear_rate.getVisibility() != View.VISIBLE)
				{
					btn_clear_rate.setVisibility(View.VISIBLE);	
				}
			}
			// Same recompute for the rate field.
			doOk();
		}
	};
		
	
	
    /****************
     *  按键事件处理 
     ****************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean flag;

        // Back finishes without a result and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { 		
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
