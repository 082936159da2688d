/*
 * Listens for battery-change broadcasts and passes the charge, as a percentage, to the game
 * activity through GetBetteryRatio. RegisterBattery must run before any broadcast arrives.
 * UnRegisterBattery acts only while bRegister is set, so a second call does nothing.
 */
package org.cocos2dx.Akasha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadCastBattery extends BroadcastReceiver {

	Context m_Context;
	AkashaActivity m_Game;
	
	boolean bRegister = false;
	
	public BroadCastBattery(Context context, AkashaActivity game)
	{
		debug("##### 생성자 #####");

		m_Context = context;
		m_Game = game;
	}
	
	public boolean RegisterBattery()
	{
		debug("##### RegisterBattery #####");
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		m_Context.registerReceiver(this, iFilter);
		
		bRegister = true;
		
		return true;
	}
	
	public boolean UnRegisterBattery()
	{
		debug("##### UnRegisterBattery #####");
		if(bRegister)
		{
			m_Context.unregisterReceiver(this);
			bRegister = false;
		}
		
		return true;
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {

		String strAction = intent.getAction();

		debug("ACTION:"+strAction);
		
		if (Intent.ACTION_BATTERY_CHANGED.equals(strAction)) {

			int iScale = intent.getIntExtra("scale", 100);
			// Multiplying before dividing keeps integer precision: level 37 on scale 50 gives 3700
			// / 50 = 74. If the extras are missing, the defaults of level 0 and scale 100 give 0.
			int conScale = intent.getIntExtra("level", 0) * 100 / iScale;
			
			m_Game.GetBetteryRatio(conScale);
	    }
	}
	
	private void debug(String strLog) {
		System.out.println("<BatteryManager> "+strLog);
	}

}
