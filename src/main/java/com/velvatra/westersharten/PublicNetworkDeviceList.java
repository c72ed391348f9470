/*
 * Shows this device's node name and IP, the Start/Stop and Join/Leave buttons, and two lists of
 * nearby node names: one for the public channel, one for the private channel. The host activity
 * pushes node events in through the public callbacks, which edit the backing lists and then call
 * refresh(). refresh() updates the views only once onCreateView has run, but it always updates the
 * buttons. setListener must come before setService, because setService starts the service and at
 * once calls the listener. Tapping a listed node asks MainActivity to open a tab for that node,
 * using the node's channel and IP address.
 */
package com.velvatra.westersharten;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.chord.api.service.ChordApiService;

import java.util.ArrayList;

/**
 * The sliding menu's list of nearby devices: this device's node, the Start/Stop and Join/Leave
 * buttons, and the nodes of the public and of the private channel. Tapping a node opens its
 * "share" tab.
 */
public class PublicNetworkDeviceList extends Fragment {

	/**
	 * Implemented by the host. startDataTestFragment gets the public channel after each start and
	 * the private channel after each join. leaveChannel gets true after Stop and false after
	 * Leave.
	 */
	public interface PublicNetworkDeviceListListener {
		void startDataTestFragment(String channelType);

		void leaveChannel(boolean isStop);
	}

	private ChordApiService mChordService = null;
	private PublicNetworkDeviceListListener mListener = null;
	private int mInterfaceType = 0;
	private boolean mStarted = false, mJoined = false;
	private String mMyNodeName = "", mMyIpAddress = "";
	/**
	 * Both adapters read these same lists. A change to a list becomes visible once refresh() calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> publicNodes = new ArrayList<String>();
	private ArrayList<String> joinedNodes = new ArrayList<String>();
	private ArrayAdapter<String> publicAdapter, joinedAdapter;
	private TextView mMyNodeNameTextView, mMyIpAddressTextView;
	private Button mStartStopButton, mJoinLeaveButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.publicnetworkdevicelist, container, false);
		mMyNodeNameTextView = (TextView) view.findViewById(R.id.myNodeName_textView);
		mMyIpAddressTextView = (TextView) view.findViewById(R.id.myIpAddress_textView);
		mStartStopButton = (Button) view.findViewById(R.id.startStop_button);
		mJoinLeaveButton = (Button) view.findViewById(R.id.joinLeave_button);
		ListView publicList = (ListView) view.findViewById(R.id.publicChannel_listView);
		ListView joinedList = (ListView) view.findViewById(R.id.joinedChannel_listView);
		publicAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, publicNodes);
		joinedAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, joinedNodes);
		publicList.setAdapter(publicAdapter);
		joinedList.setAdapter(joinedAdapter);
		publicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes publicNodes, because publicAdapter shows that list in the
				// same order.
				openNodeTab(mChordService.getPublicChannel(), publicNodes.get(position));
			}
		});
		joinedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openNodeTab(mChordService.getPrivateChannel(), joinedNodes.get(position));
			}
		});
		mStartStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mStarted) {
					stopChord();
					// stopChord runs first, so both lists are already empty and both flags are
					// false when the listener hears of the stop.
					mListener.leaveChannel(true);
				} else {
					startChord();
				}
			}
		});
		mJoinLeaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mJoined) {
					mChordService.leaveChannel(mChordService.getPrivateChannel());
					mJoined = false;
					// Leaving the private channel only empties its own list; the public list keeps
					// its nodes.
					joinedNodes.clear();
					refresh();
					mListener.leaveChannel(false);
				} else {
					mChordService.joinChannel(mChordService.getPrivateChannel());
					mJoined = true;
					refresh();
					mListener.startDataTestFragment(mChordService.getPrivateChannel());
				}
			}
		});
		// Views created late show any node info, flags or nodes that arrived before this fragment
		// had a view.
		refresh();
		return view;
	}

	public void setInterfaceType(int interfaceType) {
		mInterfaceType = interfaceType;
	}

	public void setListener(PublicNetworkDeviceListListener listener) {
		mListener = listener;
	}

	/**
	 * This starts the service right away, so mListener must already be set or startChord throws on
	 * the listener call.
	 */
	public void setService(ChordApiService chordService) {
		mChordService = chordService;
		startChord();
	}

	private void startChord() {
		mChordService.start(mInterfaceType);
		mStarted = true;
		refresh();
		mListener.startDataTestFragment(mChordService.getPublicChannel());
	}

	/**
	 * Works even before any service is set. It resets both flags and empties both lists, so a
	 * later start rebuilds them from fresh join events.
	 */
	public void stopChord() {
		if (mChordService != null) {
			mChordService.stop();
		}
		mStarted = false;
		mJoined = false;
		publicNodes.clear();
		joinedNodes.clear();
		refresh();
	}

	public void setMyNodeInfo(String nodeName, String ipAddress) {
		mMyNodeName = nodeName;
		mMyIpAddress = ipAddress;
		refresh();
	}

	/**
	 * Stays a no-op until the view exists. Start/Stop is enabled once a service is set, and
	 * Join/Leave only while started.
	 */
	public void checkButtons() {
		if (mStartStopButton != null) {
			mStartStopButton.setText(mStarted ? "Stop" : "Start");
			mStartStopButton.setEnabled(mChordService != null);
			mJoinLeaveButton.setText(mJoined ? "Leave" : "Join");
			mJoinLeaveButton.setEnabled(mStarted);
		}
	}

	public void onPublicChannelNodeJoined(String node) {
		addNode(publicNodes, node);
	}

	/**
	 * A name that is not listed leaves the list unchanged; the list is still refreshed.
	 */
	public void onPublicChannelNodeLeaved(String node) {
		publicNodes.remove(node);
		refresh();
	}

	public void onJoinedChannelNodeJoined(String node) {
		addNode(joinedNodes, node);
	}

	public void onJoinedChannelNodeLeaved(String node) {
		joinedNodes.remove(node);
		refresh();
	}

	public void onNetworkDisconnected() {
		publicNodes.clear();
		joinedNodes.clear();
		refresh();
	}

	/**
	 * Repeated join events for the same name still leave a single row.
	 */
	private void addNode(ArrayList<String> nodes, String node) {
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
		refresh();
	}

	private void refresh() {
		if (mMyNodeNameTextView != null) {
			mMyNodeNameTextView.setText(mMyNodeName);
			mMyIpAddressTextView.setText(mMyIpAddress);
			publicAdapter.notifyDataSetChanged();
			joinedAdapter.notifyDataSetChanged();
		}
		checkButtons();
	}

	/**
	 * Does nothing unless the host is a MainActivity.
	 */
	private void openNodeTab(String channel, String node) {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity main = (MainActivity) activity;
			// The saved tab count is raised before the activity builds the tab.
			main.setTabSize(main.getTabSize() + 1);
			main.createNewExternalDeviceDirectoriesTab(channel, node,
					mChordService.getNodeIpAddress(channel, node));
			main.unShowPrimaryMeny();
		}
	}
}
