/*
 * Runs startup file work on a background thread, chosen by Tools.sizeTier: tier 0 copies assets
 * and then checks for an update, and tier 1 initializes files. An IOException from either step
 * posts message 13 to the activity's handler, and any other tier does nothing.
 */
package unnamed;

import android.os.Message;

import com.lorlazo.MainActivity;

import java.io.IOException;

import util.MainMidlet;

public class UpdateThread extends Thread {
    
    final MainMidlet midlet;
    
    public UpdateThread(MainMidlet midlet){
        super();
        this.midlet = midlet;
    }
    
    @Override
    public void run(){
        if(Tools.sizeTier == 0){
            midlet.copyAssets();
            try{
				midlet.checkUpdate();
			}catch(IOException e){
                Message msg = MainActivity.getInstance().getHandler().obtainMessage(13);
				MainActivity.getInstance().getHandler().sendMessage(msg);
			}
        }else if(Tools.sizeTier == 1){
			try{
				midlet.initFiles();
			}catch(IOException e){
                Message msg = MainActivity.getInstance().getHandler().obtainMessage(13);
				MainActivity.getInstance().getHandler().sendMessage(msg);
			}
		}
    }
        
}
