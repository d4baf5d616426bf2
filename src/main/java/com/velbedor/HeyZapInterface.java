package com.velbedor;

import android.util.Log;
import android.view.ViewGroup;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyZapInterface {

	private static Cocos2dxActivity activity = null;
	
	private BannerAdView bannerAdView = null;
	
	public HeyZapInterface(Cocos2dxActivity activity_) {
		activity = activity_;
	}
	
	public void init() {
		
		 /* Init HeyZap Ads */
		if(activity != null){
			HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", activity);
		}
		setAdsListener();
		fetchAds();
	}
	
	public void setAdsListener() {
        HeyzapAds.OnStatusListener listener = new HeyzapAds.OnStatusListener() {
            @Override
            public void onAvailable(String tag) {
                // The SDK has received an ad from the server and can be shown at any moment.
                logAdsAvailability("onAvailable");
            }
 
            @Override
            public void onShow(String tag) {
                // Ad has been shown.
            	logAdsAvailability("onShow");
            }
 
            @Override
            public void onClick(String tag) {
                // Ad has been clicked/tapped.
            	logAdsAvailability("onClick");
            }
 
            @Override
            public void onHide(String tag) {
                // Ad has been hidden.
            	logAdsAvailability("onHide");
            }
 
            @Override
            public void onFailedToFetch(String tag) {
                // Ad has failed to fetch from the server.
            	logAdsAvailability("onFailedToFetch");
            }
 
            @Override
            public void onFailedToShow(String tag) {

            	logAdsAvailability("onFailedToShow");
            }
 
            @Override
            public void onAudioStarted() {
            	logAdsAvailability("onAudioStarted");
            }
 
            @Override
            public void onAudioFinished() {
            	String showResultStr = "";
            	if (canShowVideoAds()) {
            		showResultStr = getAdsResult(2, "success", "success");
            	} else {
            		showResultStr = getAdsResult(2, "success", "failure");
            	}
            	
            	onAdsEvent(showResultStr);
            	logAdsAvailability("onAudioFinished");
            }
        };
        InterstitialAd.setOnStatusListener(listener);
        VideoAd.setOnStatusListener(listener);
        IncentivizedAd.setOnStatusListener(listener);
        
        HeyzapAds.OnIncentiveResultListener incentiveListener = new HeyzapAds.OnIncentiveResultListener() {
            @Override
            public void onComplete(String tag) {
                // The user has watched the entire video and should be given a reward.
                Log.d("Ads", "Rewarded video view ad onComplete, please giveAReward.");
            }
 
            @Override
            public void onIncomplete(String tag) {
                // If the user didn't finish watching the video, don't give him/her a reward.
                Log.d("Ads", "Rewarded video view ad onIncomplete.");
            }
        };
        IncentivizedAd.setOnIncentiveResultListener(incentiveListener);
        
    }

    

 
    private void logAdsAvailability(String mark) {
    	  if (InterstitialAd.isAvailable()) {
    	      // You can now show the ad.
    		  Log.d("Ads", "Interstitial ad is now available in " + mark + ". Try showing one. ");
    	  } else {
    	      // This would be a great place to enable a BACK button or another button so users can retry
    		  Log.d("Ads", "Interstitial ad is not available in " + mark);
    	  }
    	  
    	  if (VideoAd.isAvailable()) {
    		  // You can now show the ad.
    		  Log.d("Ads", "Video ad is now available in " + mark + ". Try showing one. ");
    	  } else {
    		  // This would be a great place to enable a BACK button or another button so users can retry
    		  Log.d("Ads", "Video ad is not available in " + mark);
    	  }
    	  
    	  if (IncentivizedAd.isAvailable()) {
    		  // Now the user has the option to watch the video.
    		  Log.d("Ads", "Rewarded video view ad is now available in " + mark + ". Try showing one. ");
    	  } else {
    	      // The Incentivized Ad SDK hasn't yet been started or Incentivized Ad failed to fetch.
    		  Log.d("Ads", "Rewarded video view ad is not available in " + mark);
    	  }
    }


	
	
	public void fetchAds() {
		fetchInterstitialAds();
		fetchVideoAds();
	}
	
	public void fetchInterstitialAds() {
		InterstitialAd.fetch();
	}
	
	public boolean canInterstitialAds() {
		boolean result = false;
		
		if (InterstitialAd.isAvailable()) {
			result = true;
		} else {
			//call fetch to (re)fetch the ad to avoid any gaps due to connectivity hiccups in showing ads
			fetchInterstitialAds();
		}
		
		return result;
	}
	
	public void showInterstitialAds() {
		if (activity != null) {
			InterstitialAd.display(activity);
		}
		
		fetchInterstitialAds();
	}
	
	public void fetchVideoAds() {
		VideoAd.fetch();
	}
	
	public boolean canShowVideoAds() {
		boolean result = false;
		
		if (VideoAd.isAvailable()) {
			result = true;
		} else {
			//call fetch to (re)fetch the ad to avoid any gaps due to connectivity hiccups in showing ads
			fetchVideoAds();
		}
		
		return result;
	}

	public void showVideoAds() {
		if (activity != null) {
			VideoAd.display(activity);
		}
		
		fetchVideoAds();
	}
	
	public void fetchRewardedVideoAds() {
		IncentivizedAd.fetch();
	}
	
	public boolean canShowRewardedVideoAds() {
		boolean result = false;
		
		if (IncentivizedAd.isAvailable()) {
			result = true;
		} else {
			//call fetch to (re)fetch the ad to avoid any gaps due to connectivity hiccups in showing ads
			fetchRewardedVideoAds();
		}
		
		return result;
	}
	
	public void showRewardedVideoAds() {
		if (activity != null && canShowRewardedVideoAds()) {
			IncentivizedAd.display(activity);
		}
	}
	
	public void showBannerAds(ViewGroup viewGroup) {
		if (activity != null && viewGroup != null) {
			destroyBannerAds();
			
			bannerAdView = new BannerAdView(activity);
			viewGroup.addView(bannerAdView);
			bannerAdView.load();
		}
	}

	public void setBannerVisible(int visibility) {
		if (bannerAdView != null) {
			bannerAdView.setVisibility(visibility);
		}
	}
	
	public void destroyBannerAds() {
		if (bannerAdView != null) {
			bannerAdView.destroy();
			if (bannerAdView.getParent() != null) {
				((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
			}
			bannerAdView = null;
		}
	}

	public void test() {
		if (activity != null) {
			HeyzapAds.startTestActivity(activity);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
    ///////////////  call from lua ////////////
    private int mAdsFunctionId = -1;
    
    public void showVideoAds(final int adsFunctionId) {
    	activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mAdsFunctionId = adsFunctionId;
				boolean showVideo = canShowVideoAds();
				
				if (showVideo) {
					showVideoAds();
				} else {
					String showResultStr = getAdsResult(2, "failure", "failure");
		        	onAdsEvent(showResultStr);
				}
			}
    	});
    	
    }
    
    public void canShowVideoAds(final int adsFunctionId) {
    	activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mAdsFunctionId = adsFunctionId;
				boolean canShowVideo = canShowVideoAds();
				String canShowResultStr = "";
		    	
		        if (canShowVideo) {
		        	canShowResultStr = getAdsResult(1, "success", "success");
		        } else {
		        	canShowResultStr = getAdsResult(1, "failure", "failure");
		        }
		        
		        onAdsEvent(canShowResultStr);
			}
    	});
    	
    }
    
    private void onAdsEvent(final String content) {
		final int adsFunctionId = mAdsFunctionId;
		mAdsFunctionId = -1;
		if (adsFunctionId == -1) {
			return;
		}
		activity.runOnGLThread(new Runnable(){
            @Override
            public void run() {
                Log.d("Ads", adsFunctionId + "  " + content);
                Utils.callLuaFunctionWithString(adsFunctionId, content);
            }
        });
	}
	
	private String getAdsResult(int event, String eventContent, String eventContentExtra) {
		JSONObject result = new JSONObject();
		
		try {
    		result.put("adsEvent", event);
    		result.put("adsContent", eventContent);
    		result.put("adsContentExtra", eventContentExtra);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		
		return result.toString();
	}
	
}
