/*
 * Manages a Wi-Fi Direct link to one peer and the socket session that runs over it. connect stores
 * the target address, port and timeout, registers the broadcast receiver and starts peer
 * discovery. A peers-changed broadcast leads to requestPeers and then onPeersAvailable, which
 * issues a keypad-WPS connect to the stored address. A connected broadcast leads to
 * requestConnectionInfo and then onConnectionInfoAvailable, which opens a NetworkService to the
 * group owner and runs executeRunnbles on a single-thread executor. The shared isConnecting flag
 * gates peer requests, status events go to eventQueue, and disconnect unregisters the receiver,
 * removes the group and stops the executor.
 */
package com.fenvilia.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;

import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;

/**
 * <p>
 * Title: WifiP2pService
 * </p>
 * <p>
 * Description: Wi-Fi Peer-to-Peerの接続／切断管理を行います。 Implements
 * PeerListListener / ConnectionInfoListener
 * </p>
 */
public class WifiP2pService implements PeerListListener, ConnectionInfoListener {

    /**
     * TAG
     */
    private static final String TAG = "WifiP2pService";
    /**
     * WifiP2pManager
     */
    private final WifiP2pManager wifiP2pManager;
    /**
     * Channel
     */
    private final Channel channel;
    /**
     * Context
     */
    private final Context context;
    /**
     * Service
     */
    private final CommonService service;
    /**
     * readQueue
     */
    private final BlockingQueue<byte[]> readQueue;
    /**
     * eventQueue
     */
    private final BlockingQueue<JposEvent> eventQueue;
    /**
     * wiFiDirectDeviceAddress
     */
    private String deviceAddress;
    /**
     * networkService
     */
    private NetworkService networkService;
    /**
     * port
     */
    private int port;
    /**
     * peerList
     */
    private final List<WifiP2pDevice> peerList = new ArrayList<WifiP2pDevice>();
    /**
     * isConnecting
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean();
    /**
     * wifiP2pDevice
     */
    private WifiP2pDevice wifiP2pDevice;
    /**
     * executorService
     */
    private ExecutorService executorService;
    /**
     * Connection time out
     */
    private int timeout;

    /**
     * Received broadcast Intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the four actions added to the filter in connect reach this receiver, so each
            // branch below handles one of them.
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Wi-Fi Peer-to-Peerが有効か無効かを検出する
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // 利用可能なピアのリストが変化する
                if (wifiP2pManager != null) {
                    // Skips peer requests while a connect is in progress; the flag is cleared
                    // after onConnectionInfoAvailable sees a formed group or when the connect
                    // request fails.
                    if(!isConnecting.get()) {
                        // The answer arrives asynchronously in onPeersAvailable on the channel's
                        // looper.
                        wifiP2pManager.requestPeers(channel, WifiP2pService.this);
                    }
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                if (wifiP2pManager == null) {
                    return;
                }

                // The connection-changed broadcast carries this NetworkInfo extra, and only its
                // connected state is checked here.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // When connected, the group details come back through onConnectionInfoAvailable;
                // otherwise the cached peers are cleared so a later onPeersAvailable starts from
                // an empty list.
                if (networkInfo.isConnected()) {
                    wifiP2pManager.requestConnectionInfo(channel, WifiP2pService.this);
                } else {
                    peerList.clear();
                }

            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                // Holds this device's own Wi-Fi Direct details for getWifiP2pDevice; it stays null
                // until the first such broadcast arrives.
                wifiP2pDevice = (WifiP2pDevice) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            }
        }
    };

    /**
     * Create a new instance of WifiP2pService.
     *
     * @param context    Context
     * @param service    CommonService
     * @param readQueue  BlockingQueue<byte[]>
     * @param eventQueue BlockingQueue<JposEvent>
     */
    public WifiP2pService(Context context, CommonService service,
                          BlockingQueue<byte[]> readQueue, BlockingQueue<JposEvent> eventQueue) {
        this.wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so the listener callbacks for this channel,
        // including the ones implemented by this class, run on the main thread.
        this.channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
        this.context = context;
        this.service = service;
        this.readQueue = readQueue;
        this.eventQueue = eventQueue;
    }

    /**
     * Returns a description of a WifiP2pDevice status.
     */
    private String getDeviceStatus(int deviceStatus) {
        // Maps WifiP2pDevice status constants to readable labels; any other value yields
        // "Unknown".
        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";
        }
    }

    /**
     * Returns a description of a WifiP2pManager.ActionListener failure reason.
     */
    private String getFailureReasonString(int reason) {
        // Unlike getDeviceStatus, an unrecognised reason code yields null rather than a label.
        switch (reason) {
            case WifiP2pManager.BUSY:
                return "BUSY";
            case WifiP2pManager.ERROR:
                return "ERROR";
            case WifiP2pManager.P2P_UNSUPPORTED:
                return "P2P_UNSUPPORTED";
            default:
                return null;
        }
    }

    /**
     * receiverに格納されている拡張情報から、Wi-Fi P2Pの状態説明文字列を求めます。
     *
     * @param state ステータス
     * @return 状態説明文字列({@link WifiP2pManager#WIFI_P2P_STATE_ENABLED WIFI_P2P_STATE_ENABLED} または
     * {@link WifiP2pManager#WIFI_P2P_STATE_DISABLED WIFI_P2P_STATE_DISABLED})
     */
    private String getStateString(int state) {
        // Only the enabled and disabled constants are named; any other state yields null.
        switch (state) {
            case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                return "WIFI_P2P_STATE_ENABLED";
            case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                return "WIFI_P2P_STATE_DISABLED";
            default:
                return null;
        }
    }

    /**
     * Wi-Fi Peer-to-Peerの接続を開始します。
     */
    public void connect(String deviceAddress, int port, int timeout) {
        // These values are read later by the callbacks: deviceAddress in onPeersAvailable, and
        // port and timeout in onConnectionInfoAvailable, so connect must run before any of them
        // fire.
        this.deviceAddress = deviceAddress;
        this.port = port;
        this.timeout = timeout;

        // インテント・フィルターを作成
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The receiver is registered before discovery starts, so the peers-changed broadcasts that
        // discovery produces are delivered to it.
        context.registerReceiver(receiver, filter);

        // ディバイスを検索
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                try {
                    eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wi-Fi Peer-to-Peerの接続を終了します。
     */
    public void disconnect() {
        // レシーバ登録解除
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when disconnect runs twice or without a prior connect; that
            // case is ignored.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }

        // The socket session is stopped and cleared only when group removal succeeds; if
        // removeGroup fails, networkService stays open.
        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (networkService != null) {
                    networkService.stop();
                    networkService = null;
                }
            }

            @Override
            public void onFailure(int reason) {
            }
        });

        if (this.executorService != null) {
            // shutdownNow interrupts the running task, and the loop then polls every 100 ms until
            // the executor terminates; an interrupt ends the wait early, but the field is still
            // cleared.
            this.executorService.shutdownNow();

            try {
                while (!this.executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) ;
            } catch (InterruptedException e) {
            }

            this.executorService = null;
        }
    }

    /**
     * Wi-Fi Peer-to-Peer device information
     */
    public WifiP2pDevice getWifiP2pDevice() {
        // Returns null until a this-device-changed broadcast has been received after connect.
        return wifiP2pDevice;
    }

    /* (non-Javadoc)
     * @see WifiP2pManager.ConnectionInfoListener#onConnectionInfoAvailable(WifiP2pInfo)
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Runs on the main looper, which the channel was initialized with, so the blocking get()
        // below holds that thread until executeRunnbles finishes or the timeout passes; with no
        // timeout the task is not waited for.
        // Interruption, execution failure and timeout are all swallowed, so a failed socket connect
        // produces no status event here.
        if (info.groupFormed) {
            try {
                // Stopping the previous session and executor first means a repeated
                // connection-info callback replaces the old session rather than running two side
                // by side.
                if (networkService != null) {
                    networkService.stop();
                }
                if (executorService != null) {
                    executorService.shutdownNow();
                }
                networkService = new NetworkService(service, readQueue);
                // The socket targets the group owner's IP address and the port given to connect.
                networkService.connect(info.groupOwnerAddress.getHostAddress(), port);

                // A JposException thrown by the task reaches get() wrapped in ExecutionException.
                Callable<Void> task = new Callable<Void>() {
                    @Override
                    public Void call() throws JposException {
                        ((POSPrinterBaseService) service).executeRunnbles();
                        return null;
                    }
                };

                executorService = Executors.newSingleThreadExecutor();
                if (timeout > 0) {
                    // A timeout of zero or less does not wait for the task. On timeout the task
                    // keeps running in the executor until disconnect shuts it down.
                    executorService.submit(task).get(timeout, TimeUnit.MILLISECONDS);
                } else {
                    executorService.submit(task);
                }
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
            } catch (TimeoutException e) {
            } finally {
                // The flag is cleared whether the session started, timed out or failed, so later
                // peers-changed broadcasts request peers again.
                isConnecting.set(false);
            }
        }
    }

    /**
     * Callback
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        // The cache is replaced on each callback rather than merged with earlier results.
        peerList.clear();
        peerList.addAll(peers.getDeviceList());

        // A connect is attempted whenever any peer is listed, even if none of them has the stored
        // deviceAddress; for example, two unrelated peers still trigger a connect to that address.
        if(peerList.size() != 0){
            // Setting the flag before the connect request makes peers-changed broadcasts during
            // the attempt skip requestPeers, so no second connect is issued.
            isConnecting.set(true);

            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = deviceAddress;
            // Uses keypad WPS setup for the pairing step.
            config.wps.setup = WpsInfo.KEYPAD;

            wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    try {
                        // ONLINE is reported as soon as the framework accepts the connect request,
                        // which is before the group is formed or the socket is opened.
                        eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_ONLINE));
                    } catch (InterruptedException e) {
                    }
                }

                @Override
                public void onFailure(int reason) {
                    // Clearing the flag lets the next peers-changed broadcast request peers and
                    // try to connect again.
                    isConnecting.set(false);
                    try {
                        eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Write data
     *
     * @param data write data
     */
    public void write(byte[] data) {
        // Copying the field to a local means a concurrent disconnect that nulls it cannot cause a
        // NullPointerException between the check and the call; with no session, the data is
        // silently dropped.
        NetworkService networkService = this.networkService;
        if (networkService != null) {
            networkService.write(data);
        }
    }
}
