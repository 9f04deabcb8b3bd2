/*
 * Shows a live decibel graph of the audio frames that micInput delivers to processAudioFrame. Each
 * frame's RMS is smoothed, converted to decibels and clamped to T_MIN..T_MAX, then
 * runnableViewUpdater is posted to the UI thread. The drawing flag drops frames while an update is
 * pending, so at most one update is queued at a time. updateViews plots the value against elapsed
 * milliseconds in a scrolling window. Recording starts in onResume and stops in onPause;
 * imgSwitchState toggles it, and imgViewMeter stops it and finishes the activity.
 */
package com.example.hiddencameradetector;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.hiddencameradetector.helper.AppPreferences;
import com.example.hiddencameradetector.helper.AutoResizeTextView;
import com.example.hiddencameradetector.helper.cameraInput;
import com.example.hiddencameradetector.helper.cameraInputListener;

import hidden.camera.detector.hiddencamera.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ActivityGraph extends Activity implements View.OnClickListener, cameraInputListener{
	XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer renderer;
	XYSeriesRenderer rendererSeries; 

	TimeSeries timeSeries;
	double mRmsSmoothed; 	
	/**
	 * About 0.0791 (2500 / 10^4.5); it scales the smoothed RMS before the decibel conversion.
	 */
	double mGain = 2500.0 / Math.pow(10.0, 4.5);  
	double mDifferenceFromNominal = 0.0;  
	/**
	 * Smoothing weight: each frame keeps 90% of the old level and adds 10% of the new RMS, so a
	 * level of 100 followed by a frame with RMS 200 gives 110.
	 */
	double mAlpha = 0.9;
	double rms = 0.0;
	
	GraphicalView graphView;
	
	AtomicInteger dBValue;
	/**
	 * True from the start of a frame's processing until runnableViewUpdater has drawn it; frames
	 * arriving in between are skipped.
	 */
	AtomicBoolean drawing;
	Long timeSpan, lastCall, xAxisMax;
	int timeDif;
	boolean running;
	LinearLayout chartContainer;
	cameraInput micInput;
	AutoResizeTextView textViewDBVal;	
	ImageView imgViewMeter, imgSwitchState;
	Runnable runnableViewUpdater;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);
		textViewDBVal = findViewById(R.id.textViewDBVal);
		imgViewMeter = findViewById(R.id.imgViewMeter);
		imgViewMeter.setOnClickListener(this);
		imgSwitchState = findViewById(R.id.imgSwitchState);
		imgSwitchState.setOnClickListener(this);
		chartContainer = findViewById(R.id.chartContainer);
		init();	
		// Keeps the display on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startRecording();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopRecording();
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.imgViewMeter:
				stopRecording();				
				finish();
				break;
			case R.id.imgSwitchState:
				if(running)
					stopRecording();
				else
					startRecording();
				break;
		}
	}
	
	@Override
	public void processAudioFrame(short[] audioFrame){
		if (!drawing.get()) {
			drawing.set(true); 
			for (int i=0; i < audioFrame.length; i++) {  
				rms += audioFrame[i]*audioFrame[i];  
			}  
			     
			rms = Math.sqrt(rms/audioFrame.length);  
			mRmsSmoothed = (mRmsSmoothed * mAlpha) + (1 - mAlpha) * rms;  

			// Decibels are 20·log10 of the scaled level over 0.09, so a scaled level of 0.9 gives
			// 20 dB; the int cast truncates toward zero. A non-positive level yields -999, which
			// the clamp below raises to T_MIN if that is higher.
			dBValue.set((int) (mGain * mRmsSmoothed > 0.0 ? 20 * Math.log10(mGain * mRmsSmoothed / 0.09) : -999.99));
		    // Clamping keeps every value inside the fixed y-axis range set in init.
		    if(dBValue.get() > AppPreferences.T_MAX){
		    	dBValue.set(AppPreferences.T_MAX);
		   	}else if(dBValue.get() < AppPreferences.T_MIN){
		   		dBValue.set(AppPreferences.T_MIN);
		   	}
			// drawing stays true until this posted update has run.
			runOnUiThread(runnableViewUpdater);
		}
	}	
	
	public void stopRecording(){
		// The running guard makes repeated calls no-ops, so onPause after a button stop does not
		// stop micInput twice.
		if(running){
			imgSwitchState.setImageResource(R.drawable.play);
			micInput.stop();
			running = false;
		}
	}
		
	public void startRecording(){
		// The guard also keeps onResume from starting micInput again when it is already running.
		if(!running){
			imgSwitchState.setImageResource(R.drawable.pause);
			micInput.start();	
			running = true;
		}
	}
	
	public void updateViews(float dbValue){
		// On the first update timeDif comes out near 0, so the first point sits at x = 0.
		if(lastCall == 0){
			lastCall = System.currentTimeMillis();
		}
		timeDif = (int)(System.currentTimeMillis()-lastCall);
		// timeSpan is the running total of measured gaps in ms and serves as the x value.
		timeSpan += timeDif;
		timeSeries.add(timeSpan, dbValue);

		// scroll the visible window once the series passes the right edge
		if(renderer.getXAxisMax() < timeSpan){
			// One old point is dropped and both bounds shift by timeDif, so the window stays 5000
			// ms wide; bounds 0–5000 with timeSpan 5040 after a 60 ms gap become 60–5060.
			timeSeries.remove(0);
			renderer.setXAxisMin(renderer.getXAxisMin() + timeDif);
			renderer.setXAxisMax(renderer.getXAxisMax() + timeDif);
		}
		
		graphView.repaint();
		textViewDBVal.setText((int)dbValue + " dB");
		// Stamped after drawing, so the next timeDif measures from the end of this update and
		// leaves out its drawing time.
		lastCall = System.currentTimeMillis();
	}

	
	public void init(){
		running = false;
		micInput = new cameraInput(this);
		dBValue = new AtomicInteger(0);		
		drawing = new AtomicBoolean(false);
		timeSpan = 0L;
		lastCall = 0L;
		// Initial visible x-range in ms; updateViews keeps this width as it scrolls.
		xAxisMax = 5000L;	
		//Graph view
		dataset = new XYMultipleSeriesDataset();
			
		renderer = new XYMultipleSeriesRenderer();
		renderer.setAxesColor(Color.GRAY);
		renderer.setGridColor(Color.GRAY);
		renderer.setMargins(new int[]{0,AppPreferences.LABEL_GRAPH_MARGIN_LEFT,AppPreferences.LABEL_GRAPH_MARGIN_BOTTOM,0});		
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setShowGrid(true);
		renderer.setShowLegend(false);		
		// The y-axis spans exactly the clamp range used in processAudioFrame, so every plotted
		// value fits.
		renderer.setYAxisMin(AppPreferences.T_MIN);
		renderer.setYAxisMax(AppPreferences.T_MAX);
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(xAxisMax);
		renderer.setXLabels(18);
		renderer.setYLabels(8);
		renderer.setYLabelsColor(0, Color.DKGRAY);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setShowLabels(true);
		// Zoom and pan are off, so only updateViews moves the x-window.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false,false);
		renderer.setLabelsTextSize(AppPreferences.LABEL_GRAPH_SIZE);
		
		rendererSeries = new XYSeriesRenderer();
		rendererSeries.setColor(Color.BLUE);
		rendererSeries.setLineWidth(1.4f);
		rendererSeries.setShowLegendItem(false);
		renderer.addSeriesRenderer(rendererSeries);

		timeSeries = new TimeSeries("");	
		dataset.addSeries(timeSeries);

		graphView = ChartFactory.getTimeChartView(this, dataset, renderer, "");
		
		// chartContainer must already be looked up in onCreate before init runs, since the chart
		// view is added to it here.
		chartContainer.addView(graphView);	
						
		runnableViewUpdater= new Runnable() {
		     @Override
		     public void run() { 
		    	updateViews(dBValue.get());
		    	// Clearing the flag only after drawing lets processAudioFrame accept the next
		    	// frame.
		    	drawing.set(false);
		     }
		};
	}
}
