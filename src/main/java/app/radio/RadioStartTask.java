/*
 * Runnable that, when run, starts a new RadioService.FetchTask for the static current station,
 * passing that station's id as text.
 */
package app.radio;

import com.brilerix.internet.services.radio.RadioService;

public final class RadioStartTask implements Runnable {
	public final RadioService radioService;

	public RadioStartTask(RadioService radioService) {
		this.radioService = radioService;
	}

	@Override
	public final void run() {
		(radioService.new FetchTask(null))
				.execute(String.valueOf(RadioService.currentStation.id));

	}


}
