/*
 * Loads Google Mobile Ads for a screen: a banner added to a given LinearLayout, and an
 * interstitial that shows itself as soon as it loads. Both use the ad unit id passed to the
 * constructor, and both are skipped when Reachability.isOnline reports the device offline. The
 * hosting screen should forward its onResume, onPause and onDestroy so the banner follows its
 * lifecycle. Those forwarders act only on the banner and do nothing before one exists.
 */
package com.calmevik.appaandroidefe.clases;

import android.content.Context;
import android.widget.LinearLayout;

import com.calmevik.appaandroidefe.utiles.Reachability;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PubliGoogleAdMob {
	  private AdView adBannerView;
	  private String AD_UNIT_ID = "";
	  private Context miContexto = null;
	  private InterstitialAd iInterstitialAD;
	  
	  public PubliGoogleAdMob(Context miContexto,String sBannerID){
		  this.miContexto = miContexto;
		  AD_UNIT_ID = sBannerID;
	  }
	  
	  /**
	   * Each call builds a new AdView, adds it to llPubli and points the field at it, so the
	   * lifecycle methods reach only the newest banner. When offline, nothing is added and the
	   * failure handler gets code 0.
	   */
	  public void CargaBannerAdListener(final LinearLayout llPubli){
		  if (Reachability.isOnline(miContexto) ){ 
			  adBannerView = new AdView(miContexto);
			  adBannerView.setAdUnitId(AD_UNIT_ID);
			  adBannerView.setAdSize(AdSize.BANNER);	  
		  
		  adBannerView.setAdListener(new AdListener() {
	            @Override
			    public void onAdFailedToLoad(int errorCode) {
				      haFalladoPubliGoogleADMOB(llPubli,errorCode);
				      String message = "onAdFailedToLoad: " + getErrorReason(errorCode);
	            }
	         
	            @Override
			    public void onAdLoaded() { 
	             
	            }
	         
	            @Override
			    public void onAdOpened() {    
	            }
	         
	            @Override
			    public void onAdClosed() {    
	            }
	         
	            @Override
			    public void onAdLeftApplication() {
	            }
	        });
	     
		    llPubli.addView(adBannerView);

		    // The emulator is registered as a test device, so ads requested from it are test ads.
		    AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		    .build();
			adBannerView.loadAd(adRequest);
		  
		  }else{
			  haFalladoPubliGoogleADMOB(llPubli,0);
		  }
	  }
	  
	 
	  
	  /**
	   * When offline, nothing is created and iInterstitialAD keeps whatever value it had before.
	   */
	  public void CargaInterstitial(){
		  if (Reachability.isOnline(miContexto) ){ 
			  iInterstitialAD = new InterstitialAd(miContexto);
			  iInterstitialAD.setAdUnitId(AD_UNIT_ID);
			  
	        iInterstitialAD.setAdListener(new AdListener() {
	            @Override
			    public void onAdLoaded() {
	                // Showing the ad from onAdLoaded means it appears as soon as it is ready, with
	                // no call needed from the screen.
	                displayInterstitial();
	            }
	         
	            @Override
			    public void onAdFailedToLoad(int errorCode) {
	            }
	        });
	        
	        // Iniciar la carga del anuncio intersticial
		    AdRequest adRequest = new AdRequest.Builder().build();
		    iInterstitialAD.loadAd(adRequest);
		  }
	  }
	  
	/**
	 * Has no effect until an interstitial exists and has finished loading, so an early call does
	 * nothing.
	 */
	public void displayInterstitial() {
	    if (iInterstitialAD != null && iInterstitialAD.isLoaded()) {
	        iInterstitialAD.show();
	    }
	}

	  /**
	   * Maps the four listed AdRequest error codes to text; any other code yields an empty string.
	   */
	  private String getErrorReason(int errorCode) {
		    String errorReason = "";
		    switch(errorCode) {
		    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		      errorReason = "Internal error";
		      break;
		    case AdRequest.ERROR_CODE_INVALID_REQUEST:
		      errorReason = "Invalid request";
		      break;
		    case AdRequest.ERROR_CODE_NETWORK_ERROR:
		      errorReason = "Network Error";
		      break;
		    case AdRequest.ERROR_CODE_NO_FILL:
		      errorReason = "No fill";
		      break;
		    }
		    return errorReason;
		  }
	  
	 private void haFalladoPubliGoogleADMOB(LinearLayout llPubli,int errorcode){
		 
	 }
	 
	 /**
	  * Like onPause and onDestroy, this acts on the banner only when one has been created; the
	  * interstitial is never touched here.
	  */
	 public void onResume() {
		    if (adBannerView != null) {
		      adBannerView.resume();
		    }
	 }
	 
	 public void onPause() {
		    if (adBannerView != null) {
		        adBannerView.pause();
		    }
	 }
	 
	 public void onDestroy() {
		    if (adBannerView != null) {
		        adBannerView.destroy();
		    }
	 }
	
}
