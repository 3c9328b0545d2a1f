package com.dallemex.citymanager.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dallemex.citymanager.entity.UserSession;
import com.dallemex.citymanager.util.NetWorkUtil;
import com.dallemex.dataprovider.schema.CityManagerDataManager;
import com.dallemex.datautils.DataManager;
import com.dallemex.datautils.ServerData;
import com.dallemex.datautils.entity.ServerOrder;

import java.util.List;

/**
 * 执行server发来的指令：查询或者执行sql，并且记录到日志中
 */
public class ExecSqliteService extends Service {
	private boolean isExecOrderFinished = true;
	private String account;

	@Override
	public IBinder onBind(Intent intent) {
		throw null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//查看上一个是否执行完
		if (!isExecOrderFinished) {
			return 0;
		}
		isExecOrderFinished = false;
		
		UserSession session = new UserSession();
		session.readSharedPreferences(getBaseContext());
		account = session.getKeerperSn();
		
		list = DataManager.getInstance().getServerOrders();
		if (list == null || list.size() == 0) {
			isExecOrderFinished = true;
			stopSelf();
			return 0;
		}
		DataManager.getInstance().setServerOrders(null);
		OrderThread orderThread = new OrderThread();
        orderThread.start();
		return super.onStartCommand(intent, flags, startId);
	}


	private class OrderThread extends Thread {
		@Override
		public void run() {
			super.run();
			execOrder();
		}
		
	}

	private List<ServerOrder> list;
	
	private void execOrder() {
		if (list.size() <= 0) {
			isExecOrderFinished = true;
			stopSelf();
			return;
		}
		ServerOrder order = list.remove(0);//先进先出
		int type = order.getType();
		String content = order.getContent();
		if (type == 90) {//执行sql的指令
			boolean execResult = CityManagerDataManager.getDataProvider().execSQL(content);
			order.setContent(String.valueOf(execResult));
			uploadText(order);
		} else if (type == 91) {//查询sql的指令
			String queryResult = CityManagerDataManager.getDataProvider().query(content);
			order.setContent(queryResult);
			uploadText(order);
		}
		execOrder();//执行order表里所有的命令
	}
	
	private void uploadText(ServerOrder order) {
		String keeperSn = order.getAccount();
		int type=order.getType(); 
		String content = order.getContent();
		StringBuilder rep = new StringBuilder();
		rep.append("<Req type=\"LogWrite\">\n");
		rep.append("<KeeperSN>");
		rep.append(keeperSn);
		rep.append("</KeeperSN>\n");
		rep.append("<ReportType>").append(type).append("</ReportType>\n");//92崩溃信息记录，91数据查询，90 sql执行
		rep.append("<Content>").append(TextUtils.htmlEncode(String.valueOf(content))).append("</Content>\n");
		rep.append("</Req>\n");
		NetWorkUtil netUtil = new NetWorkUtil();
        netUtil.post(ServerData.mUrl,rep.toString());
	}

}
