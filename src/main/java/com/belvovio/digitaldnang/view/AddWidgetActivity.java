/*
 * Lets the user pick one counter widget from three tabbed lists and hands it back to the calling
 * activity. onCreate sets the layout and header image, then setupTabHost builds three tabs, each
 * holding a non-looping picker filled from a string array resource. When onApplyButton runs, the
 * current tab index and the row selected in that tab's picker become a CounterWidgetItem. That
 * item is returned under the "addwidget" extra with RESULT_OK, and the activity finishes.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.utils.GraphicsUtility;
import com.belvovio.digitaldnang.model.widget.CounterWidgetItem;
import com.belvovio.digitaldnang.model.widget.WidgetItem;
import com.belvovio.digitaldnang.view.iOSPickerView.LoopView;

import java.util.Arrays;
import java.util.List;

public class AddWidgetActivity extends TaskActivity {
	
	private TabHost tabhost;
	/**
	 * One picker per tab, in the same order as the tabs (0, 1, 2), so onApplyButton can choose the
	 * picker by the current tab index.
	 */
	private LoopView signSpinner, validSpinner, authSpinner;
	private List<String> signSpinnerStrings, validSpinnerStrings, authSpinnerStrings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_widget);
		
		ImageView logoImageView = (ImageView) findViewById(R.id.header_image);
		logoImageView.setImageResource(R.drawable.barchart);
		
		setupTabHost();	
		
	}

	
	private void setupTabHost(){
		
		tabhost = (TabHost)findViewById(com.infocamere.digitaldnang.R.id.tabHost);
	    // setup() must run before addTab when the TabHost is looked up by id rather than hosted by
	    // a TabActivity.
	    tabhost.setup();
	    TabHost.TabSpec spec1 = tabhost.newTabSpec(getString(R.string.signatures));
	    spec1.setContent(R.id.tab1);
	    spec1.setIndicator(getString(R.string.signatures));
	    tabhost.addTab(spec1);
	    TabHost.TabSpec spec2 = tabhost.newTabSpec(getString(R.string.validations));
	    spec2.setContent(R.id.tab2);
	    spec2.setIndicator(getString(R.string.validations));
	    tabhost.addTab(spec2);
	    TabHost.TabSpec spec3 = tabhost.newTabSpec(getString(R.string.authentications));
	    spec3.setContent(R.id.tab3);
	    spec3.setIndicator(getString(R.string.authentications));
	    tabhost.addTab(spec3);
	    GraphicsUtility.setTabhostGraphics(this, tabhost);
	    // The tab graphics are applied once after all three tabs exist and again after every tab
	    // change.
	    tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				GraphicsUtility.setTabhostGraphics(AddWidgetActivity.this, tabhost);
			}
	    	
		});
	    
	    // Each list is fixed-size and backed by the resource array, so its order matches the
	    // picker rows.
	    signSpinnerStrings = Arrays.asList( getResources().getStringArray(R.array.signatures) );
	    validSpinnerStrings = Arrays.asList( getResources().getStringArray(R.array.validations) );
	    authSpinnerStrings = Arrays.asList( getResources().getStringArray(R.array.authentications) );
	    
	    signSpinner = (LoopView) findViewById(R.id.spinnerSignatures);
	    signSpinner.setNotLoop();
	    signSpinner.setItems(signSpinnerStrings);
	    
	    validSpinner = (LoopView) findViewById(R.id.spinnerValidations);
	    validSpinner.setNotLoop();
	    validSpinner.setItems(validSpinnerStrings);
	    
	    authSpinner = (LoopView) findViewById(R.id.spinnerAuthentications);
	    authSpinner.setNotLoop();
	    authSpinner.setItems(authSpinnerStrings);
	    
	}
	
	
	/**
	 * The switch reads the picker that belongs to the visible tab. If the current tab is outside
	 * 0..2, widgetIndex stays -1. For example, with the second tab open and its third row chosen,
	 * the result is CounterWidgetItem(1, 2).
	 */
	public void onApplyButton( View view ){
		
		Intent intent = new Intent();
		
		int widgetIndex = -1;
		switch( tabhost.getCurrentTab() ){
		case 0:	widgetIndex = signSpinner.getSelectedItemIndex();
				break;
		case 1:	widgetIndex = validSpinner.getSelectedItemIndex();
				break;
		case 2:	widgetIndex = authSpinner.getSelectedItemIndex();
				break;
		}
		
		intent.putExtra("addwidget", getWidgetItem(widgetIndex));
		
		setResult(RESULT_OK, intent);
		finish();
		
	}
	
	
	/**
	 * Pairs the current tab index with the given row index. Both refer to the same moment only
	 * because onApplyButton reads the tab and calls this without anything changing the tab in
	 * between.
	 */
	private WidgetItem getWidgetItem(int widgetIndex){
		return new CounterWidgetItem( tabhost.getCurrentTab(), widgetIndex );
	}

}
