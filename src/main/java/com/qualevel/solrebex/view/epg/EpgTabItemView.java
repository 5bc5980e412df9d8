/*
 * One tab label for the EPG date strip, showing an EpgDate's description above or beside its date.
 * The layout is inflated and its two TextViews are looked up by id. bindModel copies the two
 * strings into them.
 */
package com.qualevel.solrebex.view.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.EpgDate;

import roboguice.RoboGuice;

public class EpgTabItemView extends LinearLayout {
	
	private static String TAG=EpgTabItemView.class.getSimpleName();
	
    TextView mTv_epgtabitemview_description;
    TextView mTv_epgtabitemview_date;
    
	public EpgTabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initial(context);
	}	
	
	public EpgTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);  
		initial(context);
	}

    public EpgTabItemView(Context context) {
        super(context);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public EpgTabItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    private void initial(Context context){
        inflate(context,R.layout.view_epgtabitem,this);
        // These two views are found by findViewById rather than by injection, so they are set even
        // though they carry no @InjectView.
        mTv_epgtabitemview_description = (TextView) findViewById(R.id.tv_epgtabitemview_description);
        mTv_epgtabitemview_date = (TextView) findViewById(R.id.tv_epgtabitemview_date);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }
    public void bindModel(EpgDate epgDate) {

        // If the layout lacks either id, that text is simply left unset and no exception is
        // thrown.
        if(mTv_epgtabitemview_description != null)
            mTv_epgtabitemview_description.setText(epgDate.description);
        if(mTv_epgtabitemview_date != null)
        mTv_epgtabitemview_date.setText(epgDate.date);

    }
}
