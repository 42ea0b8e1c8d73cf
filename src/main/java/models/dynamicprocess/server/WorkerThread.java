/*
 * Runs one DynamicProcess on its own thread and, once the process reports itself finished, tells
 * the owning WebService so the session's run count drops.
 */
package models.dynamicprocess.server;

import models.dynamicprocess.main.DynamicProcess;

public class WorkerThread extends Thread {
	
	private DynamicProcess process;
	private WebService svc;
	
	public WorkerThread(WebService svc, DynamicProcess process) {
		this.process = process;
		this.svc = svc;
	}
	@Override
	public void run() {
		process.run();
		
		try {
			
			// Polls every millisecond, since run may return before all sampling is done.
			while (!process.isFinished()) {
				// wait until all sampling is done
				sleep(1);
			}
			display();
			svc.reportFinished(process.getNs());
		} catch (Exception ex) {
			
		}
	}
	
	private void display() {
	}

}
