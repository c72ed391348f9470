/*
 * Stand-in for the ChordApiService of Samsung's Chord SDK sample, which no registry serves.
 * Its network is this process: every started ChordApiService is a node, and nodes reach one
 * another only through this class. Nothing is canned: a node receives only what another node
 * sent. Every callback reaches the listener on the main looper, whichever thread sent.
 */
package com.samsung.chord.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChordApiService extends Service {
	private static final String PUBLIC_CHANNEL = "Chord";
	private static final String PRIVATE_CHANNEL = "com.samsung.chord.PRIVATE";
	private static final List<ChordApiService> NODES = new ArrayList<ChordApiService>();
	private static int sNodeCount = 0;
	private static int sExchangeCount = 0;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Set<String> mChannels = new HashSet<String>();
	// exchange id -> {sender, channel, path} of the files offered to this node
	private final Map<String, String[]> mIncomingFiles = new HashMap<String, String[]>();
	private IChordServiceListener mListener;
	private String mNodeName;
	private String mIpAddress;

	public interface IChordServiceListener {
		void onReceiveMessage(String node, String channel, String message);

		void onFileWillReceive(String node, String channel, String fileName, String exchangeId);

		void onFileProgress(boolean bSend, String node, String channel, int progress,
				String exchangeId);

		void onFileCompleted(int reason, String node, String channel, String exchangeId,
				String fileName);

		void onNodeEvent(String node, String channel, boolean bJoined);

		void onNetworkDisconnected();

		void onUpdateNodeInfo(String nodeName, String ipAddress);

		void onConnectivityChanged();
	}

	public class ChordServiceBinder extends Binder {
		public ChordApiService getService() {
			return ChordApiService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ChordServiceBinder();
	}

	public void initialize(IChordServiceListener listener) throws Exception {
		mListener = listener;
	}

	/**
	 * The interface type is ignored here, whereas the sample's service starts Chord on the chosen
	 * Wi-Fi, Wi-Fi Direct or mobile AP interface; names and addresses come from a process-wide
	 * start counter instead, so the third node started becomes Node3 at 127.0.0.3.
	 */
	public void start(int interfaceType) {
		synchronized (NODES) {
			if (NODES.contains(this)) {
				return;
			}
			sNodeCount++;
			mNodeName = "Node" + sNodeCount;
			mIpAddress = "127.0.0." + sNodeCount;
			NODES.add(this);
		}
		final String nodeName = mNodeName, ipAddress = mIpAddress;
		post(new Runnable() {
			public void run() {
				mListener.onUpdateNodeInfo(nodeName, ipAddress);
			}
		});
		joinChannel(PUBLIC_CHANNEL);
	}

	public void stop() {
		for (String channel : new ArrayList<String>(mChannels)) {
			leaveChannel(channel);
		}
		synchronized (NODES) {
			NODES.remove(this);
		}
	}

	public String getPublicChannel() {
		return PUBLIC_CHANNEL;
	}

	public String getPrivateChannel() {
		return PRIVATE_CHANNEL;
	}

	public void joinChannel(String channel) {
		announce(channel, true);
	}

	public void leaveChannel(String channel) {
		announce(channel, false);
	}

	/** Both sides of each pair on the channel hear of the join or the leave. */
	private void announce(final String channel, final boolean joined) {
		synchronized (NODES) {
			if (!NODES.contains(this) || mChannels.contains(channel) == joined) {
				return;
			}
			if (joined) {
				mChannels.add(channel);
			} else {
				mChannels.remove(channel);
			}
			for (final ChordApiService other : NODES) {
				if (other != this && other.mChannels.contains(channel)) {
					other.post(new Runnable() {
						public void run() {
							other.mListener.onNodeEvent(mNodeName, channel, joined);
						}
					});
					post(new Runnable() {
						public void run() {
							mListener.onNodeEvent(other.mNodeName, channel, joined);
						}
					});
				}
			}
		}
	}

	private ChordApiService findNode(String channel, String node) {
		synchronized (NODES) {
			for (ChordApiService other : NODES) {
				if (other.mNodeName.equals(node) && other.mChannels.contains(channel)
						&& mChannels.contains(channel)) {
					return other;
				}
			}
		}
		return null;
	}

	public String getNodeIpAddress(String channel, String node) {
		ChordApiService other = findNode(channel, node);
		return other == null ? "" : other.mIpAddress;
	}

	public boolean sendData(final String channel, byte[] data, String node) {
		final ChordApiService target = findNode(channel, node);
		if (target == null) {
			return false;
		}
		final String message = new String(data);
		target.post(new Runnable() {
			public void run() {
				target.mListener.onReceiveMessage(mNodeName, channel, message);
			}
		});
		return true;
	}

	public String sendFile(final String channel, String path, String node) {
		final ChordApiService target = findNode(channel, node);
		if (target == null) {
			return null;
		}
		final String exchangeId;
		synchronized (NODES) {
			exchangeId = "exchange" + (++sExchangeCount);
			target.mIncomingFiles.put(exchangeId, new String[] { mNodeName, channel,
					new File(path).getAbsolutePath() });
		}
		final String fileName = new File(path).getName();
		target.post(new Runnable() {
			public void run() {
				target.mListener.onFileWillReceive(mNodeName, channel, fileName, exchangeId);
			}
		});
		return exchangeId;
	}

	/** Copies the offered file into <external storage>/Western-Download. */
	public boolean acceptFile(final String channel, final String exchangeId) {
		final String[] offer;
		synchronized (NODES) {
			offer = mIncomingFiles.remove(exchangeId);
		}
		if (offer == null) {
			return false;
		}
		final File source = new File(offer[2]);
		File folder = new File(Environment.getExternalStorageDirectory(), "Western-Download");
		boolean copied;
		// The whole copy runs at once on the calling thread and onFileProgress is never called,
		// whereas real Chord sends the file in chunks over the network and reports progress as
		// they arrive.
		try {
			folder.mkdirs();
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(new File(folder, source.getName()));
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			copied = true;
		} catch (IOException e) {
			copied = false;
		}
		final int reason = copied ? 0 : 1;
		post(new Runnable() {
			public void run() {
				mListener.onFileCompleted(reason, offer[0], channel, exchangeId, source.getName());
			}
		});
		synchronized (NODES) {
			for (final ChordApiService sender : NODES) {
				if (sender.mNodeName.equals(offer[0])) {
					sender.post(new Runnable() {
						public void run() {
							sender.mListener.onFileCompleted(reason, mNodeName, channel,
									exchangeId, source.getName());
						}
					});
				}
			}
		}
		return copied;
	}

	private void post(final Runnable callback) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					callback.run();
				}
			}
		});
	}
}
