/*
 * Background loop that sweeps a MyProgress value up and down between 0 and 100 in steps of 4,
 * every 200 ms, until stop(true) is called.
 */
package com.dallemex.citymanager.widget;

/**
 * 循环更新进度条的线程
 */
public class ProgressThread extends Thread {

	private MyProgress myProgress;
	/**
	 * Volatile so that a stop set from another thread is seen at the loop's next check.
	 */
	private volatile boolean stop;

	public ProgressThread(MyProgress myProgress) {
		this.myProgress = myProgress;
		stop = false;
	}

	@Override
	public void run() {
		int i = 0;//进度条的当前值
		boolean flag = false;
		while(!stop){
			// From 0 the value climbs 4, 8, and so on up to 100, then falls back to 0, which is 50
			// steps or 10 seconds per cycle; the bar's max must be at least 100, or setProgress
			// throws and ends the thread.
			if (i >= 100) {
				flag=true;
			}else if(i<=0){
				flag=false;
			}
			if(flag){
				i-=4;
			}else{
				i+=4;
			}
			myProgress.setProgress(i);// 更新progressBar显示的百分比
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop(boolean stop){
		this.stop=stop;
	}

}
