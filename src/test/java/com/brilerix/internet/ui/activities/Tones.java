package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResultCode;
import app.api.ResultListener;
import app.remote.jobs.ServiceManager;
import testing.Steps;

/** What the ring-back tone screens' tests share: the tones as the app loads them, rows, dialogs, the stand-in's account. */
final class Tones {

	private Tones() {
	}

	/** A fresh start of the tones (as when the tab first shows): the service, tones and catalogue (E1). */
	static void load() {
		ServiceManager.instance = null;
		AtomicBoolean done = new AtomicBoolean();
		ServiceManager.getInstance().loadData(new ResultListener() {
			@Override
			public void onResult(ResultCode resultCode) {
			}

			@Override
			public void onFinished() {
				done.set(true);
			}
		});
		Steps.await("the tones", done::get);
	}

	/** The row at the position, after a layout at a phone's size. */
	static View row(RecyclerView list, int position) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		list.scrollToPosition(position);
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		View row = list.getLayoutManager().findViewByPosition(position);
		assertNotNull("no row " + position, row);
		return row;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The dialog shown under the tag, once it is on screen. */
	@SuppressWarnings("unchecked")
	static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no dialog " + tag, dialog);
		assertNotNull(dialog.getView());
		return dialog;
	}

	/** The stand-in's account of the msisdn (its data as JSON text). */
	static JSONObject account(String data, String msisdn) {
		try {
			JSONArray accounts = new JSONObject(data).getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				if (msisdn.equals(accounts.getJSONObject(i).getString("msisdn"))) {
					return accounts.getJSONObject(i);
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no account " + msisdn);
	}

	/** The tone ids of one of the account's tone lists ("owned", "presents"), comma-separated. */
	static String ids(JSONObject account, String list) {
		StringBuilder ids = new StringBuilder();
		try {
			JSONArray tones = account.getJSONObject("rbt").getJSONArray(list);
			for (int i = 0; i < tones.length(); i++) {
				ids.append(i == 0 ? "" : ",").append(tones.getJSONObject(i).getString("tone-id"));
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return ids.toString();
	}
}
