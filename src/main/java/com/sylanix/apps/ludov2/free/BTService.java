/*
 * Runs the Bluetooth RFCOMM links of a multiplayer game. A host listens for a set number of
 * guests, and a guest connects to one host. accept starts an AcceptThread, which hands the first,
 * second and third accepted sockets to the blue, red and yellow guest DataThreads. connect starts
 * a ConnectThread, which hands its socket to the single host DataThread. Each outcome reaches the
 * caller's Handler as a message code: 2 with the peer name, 3 when all guests are in, 1 on any
 * failed listen, accept, socket creation or connect, 0 with the player slot when a link drops, 4
 * with received bytes, and 5 or 6 after a write.
 */
package com.sylanix.apps.ludov2.free;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BTService {
    private final static String TAG = "WHILOGS";

    /**
     * Name published in the service record of the listening host; a guest looks the service up by
     * MY_UUID, not by this name.
     */
    private static final String SERV_NAME = "SnlBluetoothRadioService";
    /**
     * Used by both listenUsingRfcommWithServiceRecord and createRfcommSocketToServiceRecord, so
     * host and guest must share this value for a guest to find the host.
     */
    private static final UUID MY_UUID = UUID.fromString("b13a13121b-23ad-2214-9ad9-190013001");

    private final BluetoothAdapter btAdapter;
    /**
     * Receives every status and data message from all threads; posting through it moves the
     * reports off the Bluetooth worker threads onto the Handler's looper thread.
     */
    private final Handler messageHandler;
    private ConnectThread connectThread;
    private AcceptThread acceptThread;
    /**
     * One data thread per player slot: the host field is used on a guest device, and the three
     * guest fields on the host device. The slot numbers given to DataThread are 0 host, 1 red, 2
     * blue and 3 yellow.
     */
    private DataThread hostPlayerDataThread;
    private DataThread guestPlayerRedDataThread;
    private DataThread guestPlayerBlueDataThread;
    private DataThread guestPlayerYellowDataThread;

    public BTService(Handler messageHandler) {
        this.messageHandler = messageHandler;
        this.btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getSelfDeviceName(){
        return this.btAdapter.getName();
    }

    /**
     * Synchronized so it cannot interleave with AcceptThread's slot assignment, which locks the
     * same object. Closing a socket makes the blocked accept() or read() in that thread throw,
     * which is how those threads stop, so each may still post code 1 or code 0 after this returns.
     */
    public synchronized void exit() {
        // Cancel any thread attempting to make a connection
        if (connectThread != null) {
            connectThread.cancel();
        }

        // Cancel any thread accepting incoming connections
        if (acceptThread != null) {
            acceptThread.cancel();
        }

        // Unlike connectThread and acceptThread, the data thread fields are reset to null, so the
        // send methods need a new connection before they are used again.
        if (hostPlayerDataThread != null){
            hostPlayerDataThread.cancel();
            hostPlayerDataThread = null;
        }

        if (guestPlayerRedDataThread != null){
            guestPlayerRedDataThread.cancel();
            guestPlayerRedDataThread = null;
        }

        if (guestPlayerBlueDataThread != null){
            guestPlayerBlueDataThread.cancel();
            guestPlayerBlueDataThread = null;
        }

        if (guestPlayerYellowDataThread != null){
            guestPlayerYellowDataThread.cancel();
            guestPlayerYellowDataThread = null;
        }
    }

    /**
     * Host side: each accepted guest takes the next slot in the order blue, red, yellow, and
     * listening stops once totalPlayersToAccept guests are in.
     */
    public synchronized void accept(int totalPlayersToAccept) {

        acceptThread = new AcceptThread(totalPlayersToAccept);
        // A failed listen has already been reported, and there is nothing to accept on.
        if (acceptThread.mmServerSocket != null)
            acceptThread.start();
    }

    /**
     * Guest side: on success, ConnectThread starts the host DataThread and posts code 2 with the
     * name of this device.
     */
    public synchronized void connect(BluetoothDevice device) {

        connectThread = new ConnectThread(device);
        // A failed socket creation has already been reported, and there is nothing to connect.
        if (connectThread.mmSocket != null)
            connectThread.start();
    }

    /**
     * Posts code 2 with the peer's Bluetooth name under the key NAME, once per accepted guest.
     */
    private synchronized void accepted(BluetoothDevice device) {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_SUCCESS Message!..");
        Message msg = messageHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", device.getName());
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Sends the same message as accepted, on the guest side once the host link is up.
     */
    private synchronized void connected(BluetoothDevice device) {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_SUCCESS Message!..");
        Message msg = messageHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", device.getName());
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts code 3 once, when the last expected guest has been accepted.
     */
    private synchronized void allDevicesAccepted() {
        messageHandler.sendEmptyMessage(3);
    }


    /**
     * Posts code 1, the same code as acceptFailed, so the Handler cannot tell the two apart.
     */
    private void connectionFailed() {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_FAILED Message!..");
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Also reached when cancel or exit closes the server socket while accept() is blocked.
     */
    private void acceptFailed() {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_FAILED Message!..");
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Posts code 0 with the slot number under THREAD, so the caller knows which player dropped.
     */
    private synchronized void dataConnectionLost(int connectedPlayerType) {
        Log.d(TAG, "Sending BT_SRVC_DATA_FAILED Message!..");
        Message msg = messageHandler.obtainMessage(0);
        Bundle bundle = new Bundle();
        bundle.putInt("THREAD", connectedPlayerType);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Encodes with the platform default charset and needs a prior successful connect, since
     * hostPlayerDataThread is null until then.
     */
    public void sendDataToHost(String data) {
        hostPlayerDataThread.write(data.getBytes());
    }

    /**
     * The String senders encode with the default charset, while the byte[] senders pass the array
     * through unchanged. Each needs that slot's guest to have been accepted first.
     */
    public void sendStringToBlueGuest(String data) {
        guestPlayerBlueDataThread.write(data.getBytes());
    }

    public void sendStringToYellowGuest(String data) {
        guestPlayerYellowDataThread.write(data.getBytes());
    }

    public void sendStringToRedGuest(String data) {
        guestPlayerRedDataThread.write(data.getBytes());
    }

    public void sendDataToBlueGuest(byte[] data) {
        guestPlayerBlueDataThread.write(data);
    }

    public void sendDataToYellowGuest(byte[] data) {
        guestPlayerYellowDataThread.write(data);
    }

    public void sendDataToRedGuest(byte[] data) {
        guestPlayerRedDataThread.write(data);
    }

    /**
     * Owns the server socket and a count of accepted guests; the count picks the slot for each new
     * socket and decides when listening ends.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;
        private final int totalPlayersToAccept;
        private int totalPlayersAccepted;


        public AcceptThread(int totalPlayers) {

            Log.d(TAG, "AcceptThread INITIALIZE");
            // Builds the socket in a temporary so the final field is assigned exactly once; it
            // stays null when listen fails, which accept() checks before starting the thread.
            BluetoothServerSocket tmp = null;
            totalPlayersToAccept = totalPlayers;
            totalPlayersAccepted = 0;

            try {
                Log.d(TAG, "trying to use RFCOMM");
                tmp = btAdapter.listenUsingRfcommWithServiceRecord(SERV_NAME,
                        MY_UUID);
            } catch (IOException e) {
                acceptFailed();
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            setName("AcceptThread");

            BluetoothSocket socket = null;

            // One server socket serves every guest. The loop ends on an accept error, including
            // the one caused by cancel closing the socket, or after the last expected guest.
            while (true) {
                try {
                    socket = mmServerSocket.accept();
                    Log.d(TAG, "trying to accept a guest [" + socket.getRemoteDevice().getName() + "] address [" + socket.getRemoteDevice().getAddress() + "]");
                } catch (IOException e) {
                    acceptFailed();
                    Log.e(TAG, "accept() failed", e);
                    break;
                }
                Log.d(TAG, "accepted");
                if (socket != null) {
                    // Locks the service so slot assignment does not run alongside exit or the
                    // other synchronized methods.
                    synchronized (BTService.this) {
                        // Start the data thread for the next guest slot
                        switch (totalPlayersAccepted) {
                            // A socket accepted past the third guest still counts and still posts
                            // code 2, but gets no data thread.
                            case 0:
                                Log.d(TAG, "starting Blue Player Data Thread");
                                // Closes any older thread in the slot first so its socket is not
                                // left open.
                                if (guestPlayerBlueDataThread != null) {
                                    guestPlayerBlueDataThread.cancel();
                                }
                                guestPlayerBlueDataThread = new DataThread(socket, 2);
                                guestPlayerBlueDataThread.start();
                                break;

                            case 1:
                                Log.d(TAG, "starting Red Player Data Thread");
                                if (guestPlayerRedDataThread != null) {
                                    guestPlayerRedDataThread.cancel();
                                }
                                guestPlayerRedDataThread = new DataThread(socket, 1);
                                guestPlayerRedDataThread.start();
                                break;

                            case 2:
                                Log.d(TAG, "starting Yellow Player Data Thread");
                                if (guestPlayerYellowDataThread != null) {
                                    guestPlayerYellowDataThread.cancel();
                                }
                                guestPlayerYellowDataThread = new DataThread(socket, 3);
                                guestPlayerYellowDataThread.start();
                                break;
                        }

                        // Example: with totalPlayersToAccept 2, the first guest makes this 1 and
                        // the loop waits again. The second makes it 2, which matches, so code 3 is
                        // posted and listening stops.
                        totalPlayersAccepted++;

                        Log.d(TAG, "Total Accepted Players: " + totalPlayersAccepted);

                        // Posted after the slot's data thread is set and running, so the Handler
                        // can write to the new guest as soon as it gets this message.
                        accepted(socket.getRemoteDevice());


                        if (totalPlayersAccepted == totalPlayersToAccept) {
                            allDevicesAccepted();
                            // No more guests: the service record is released.
                            cancel();
                            break;
                        }

                    }
                }
            }
        }

        /**
         * Closing the server socket makes a blocked accept() throw and stops new guests; data
         * threads that are already running keep their own sockets. The socket is null when listen
         * failed.
         */
        public void cancel() {
            try {
                Log.d(TAG, "Accept Thread Close called...");
                if (mmServerSocket != null)
                    mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            Log.d(TAG, "ConnectThread INITIALIZE");
            mmDevice = device;
            // Same temporary pattern as AcceptThread: mmSocket stays null when creation fails, and
            // connect() then does not start the thread.
            BluetoothSocket tmp = null;

            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                connectionFailed();

                Log.d(TAG, "create() failed", e);
            }
            mmSocket = tmp;

        }

        public void run() {
            Log.d(TAG, "BEGIN mConnectThread");
            setName("ConnectThread");
            try {
                // Blocks until the host accepts or the attempt fails. A failure posts code 1,
                // closes the socket and starts no data thread.
                mmSocket.connect();
            } catch (IOException e) {
                connectionFailed();

                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.d(TAG, "unable to close() socket during connection failure", e2);
                }
                return;
            }

            // Only one host link is kept; closing the earlier thread's socket makes that thread
            // post code 0 for slot 0.
            if (hostPlayerDataThread != null){
                hostPlayerDataThread.cancel();
            }

            Log.d(TAG, "Trying to create a data thread name[" + mmSocket.getRemoteDevice().getName() + "] address[" + mmSocket.getRemoteDevice().getAddress() + "]");
            // From here the DataThread owns reading and writing on this socket.
            hostPlayerDataThread = new DataThread(mmSocket, 0);
            hostPlayerDataThread.start();

            // Notify the handler that the connection succeeded
            connected(mmDevice);
        }

        /**
         * Aborts a blocked connect(). After a success, this socket belongs to the host data
         * thread, so closing it here also ends that link.
         */
        public void cancel() {
            try {
                Log.d(TAG, "Connect Thread Close called...");
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Serves one connected socket: run() reads in a loop and forwards the data, write() sends from
     * the caller's thread, and threadType is the slot reported when the link drops.
     */
    private class DataThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final int threadType;

        public DataThread(BluetoothSocket socket, int threadType) {
            Log.d(TAG, "DataThread INITIALIZE");
            this.threadType = threadType;
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            Log.d(TAG, "BEGIN DataThread");
            // Each read returns at most 1024 bytes, so one long send from the peer may arrive as
            // several code 4 messages, and two short sends may arrive as one.
            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    Log.d(TAG, "Trying to Read..");
                    // Blocks until bytes arrive; cancel closes the socket, which makes this throw
                    // and ends the loop through the catch.
                    bytes = mmInStream.read(buffer);

                    // Send a copy of the obtained bytes; the next read refills the buffer
                    messageHandler.obtainMessage(4, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (IOException e) {
                    // Reached both when the peer drops and on a local cancel.
                    Log.e(TAG, "disconnected", e);
                    dataConnectionLost(threadType);
                    break;
                }
            }
        }

        /**
         * Runs on the caller's thread, not on this data thread, and blocks until the stream
         * accepts the bytes.
         */
        public void write(byte[] buffer) {
            try {
                Log.d(TAG, "Trying to Write..");
                mmOutStream.write(buffer);

                // The array itself, not a copy, goes into the message, so the caller should not
                // reuse it before the Handler has read it.
                messageHandler.obtainMessage(5, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                messageHandler.obtainMessage(6, -1, -1, buffer).sendToTarget();

                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Closing the socket ends the blocked read in run() and shuts both streams.
         */
        public void cancel() {
            try {
                Log.d(TAG, "Data Thread Close called...");
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
