/*
 * Runs the Bluetooth links for a multiplayer game: a host listens for guests, a guest connects to
 * one host, and each link then gets a thread that reads and writes raw bytes. Results reach the
 * caller only through the Handler, as numbered messages. These are 0 lost link (THREAD holds the
 * thread type), 1 listen or connect failure, 2 device connected (NAME), 3 all guests accepted, 4
 * bytes read, 5 write done and 6 write failed. Guests get colours in accept order: blue, red,
 * yellow.
 */
package com.sylanix.apps.ludov2.free.data;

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

    private static final String TAG = "WHILOGS";
    private static final String NAME = "SnLBluetoothRadioService";
    /**
     * Both listening and connecting use this UUID, so host and guest must hold the same value to
     * find each other.
     */
    private static final UUID MY_UUID = UUID.fromString("a13a13121a-13ac-1213-8ad8-090015420");

    private final BluetoothAdapter btAdapter;
    private final Handler messageHandler;

    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    /**
     * Thread types, as sent in message 0, are host link 0, red 1, blue 2 and yellow 3. A guest
     * device sets only hostPlayerDataThread; a host sets only the three guest fields.
     */
    private DataThread hostPlayerDataThread;
    private DataThread guestPlayerRedDataThread;
    private DataThread guestPlayerBlueDataThread;
    private DataThread guestPlayerYellowDataThread;

    public BTService(Handler messageHandler) {
        this.messageHandler = messageHandler;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public String getSelfDeviceName() {
        return btAdapter.getName();
    }

    /**
     * Closing each socket makes the blocked accept, connect or read in that thread throw, which
     * ends the thread. A data thread ending this way also posts message 0, and an accept thread
     * posts message 1. Only the data thread fields are set back to null.
     */
    public synchronized void exit() {
        if (connectThread != null) {
            connectThread.cancel();
        }
        if (acceptThread != null) {
            acceptThread.cancel();
        }
        if (hostPlayerDataThread != null) {
            hostPlayerDataThread.cancel();
            hostPlayerDataThread = null;
        } if (guestPlayerRedDataThread != null) {
            guestPlayerRedDataThread.cancel();
            guestPlayerRedDataThread = null;
        } if (guestPlayerBlueDataThread != null) {
            guestPlayerBlueDataThread.cancel();
            guestPlayerBlueDataThread= null;
        } if (guestPlayerYellowDataThread != null) {
            guestPlayerYellowDataThread.cancel();
            guestPlayerYellowDataThread = null;
        }
    }

    /**
     * totalPlayers is the number of guests to wait for. For example, 2 accepts blue, then red,
     * then posts message 3 and closes the server socket.
     */
    public synchronized void accept(int totalPlayers) {
        acceptThread = new AcceptThread(totalPlayers);
        // A failed listen has already posted code 1, and there is nothing to accept on.
        if (acceptThread.mmServerSocket != null) acceptThread.start();
    }

    /**
     * device is the host to join; the blocking connect runs on its own thread, so the caller is
     * not held.
     */
    public synchronized void connect(BluetoothDevice device) {
        connectThread = new ConnectThread(device);
        // A failed socket creation has already posted code 1, and there is nothing to connect.
        if (connectThread.mmSocket != null) connectThread.start();
    }

    /**
     * Called from the accept thread while it already holds this lock; posts message 2 with the
     * guest's Bluetooth name.
     */
    private synchronized void accepted(BluetoothDevice connectedDevice) {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_SUCCESS Message!..");
        Message msg = messageHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", connectedDevice.getName());
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts the same message 2 as accepted, once the host link's data thread has started.
     */
    private synchronized void connected(BluetoothDevice connectedDevice) {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_SUCCESS Message!..");
        Message msg = messageHandler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("NAME", connectedDevice.getName());
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    private synchronized void allDevicesAccepted() {
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Posts message 1 with no data, so the receiver cannot tell a socket-creation failure from a
     * connect failure.
     */
    private void connectionFailed() {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_FAILED Message!..");
        messageHandler.sendEmptyMessage(1);
    }

    private void acceptFailed() {
        Log.d(TAG, "Sending BT_SRVC_CONNECT_FAILED Message!..");
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * connectedDeviceType is the DataThread's type, which lets the receiver tell whose link
     * dropped.
     */
    private synchronized void dataConnectionLost(int connectedDeviceType) {
        Log.d(TAG, "Sending BT_SRVC_DATA_FAILED Message!..");
        Message msg = messageHandler.obtainMessage(0);
        Bundle bundle = new Bundle();
        bundle.putInt("THREAD", connectedDeviceType);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /*
          DATA SENDING FUNCTIONS BELOW..
    */

    //GUEST PLAYERS -> HOST
    public void sendDataToHost(String action) {
        // Usable only on a guest after connect has succeeded; the write runs on the calling thread
        // and reports message 5 or 6.
        hostPlayerDataThread.write(action.getBytes());
    }


    //HOST -> GUEST PLAYERS
    public void sendStringToBlueGuest(String action) {
        // The String senders send action.getBytes() in the platform default charset; the byte[]
        // senders pass the array as given.
        guestPlayerBlueDataThread.write(action.getBytes());
    }

    public void sendStringToYellowGuest(String action) {
        guestPlayerYellowDataThread.write(action.getBytes());
    }

    public void sendStringToRedGuest(String action) {
        guestPlayerRedDataThread.write(action.getBytes());
    }

    public void sendDataToBlueGuest(byte[] action) {
        guestPlayerBlueDataThread.write(action);
    }

    public void sendDataToYellowGuest(byte[] action) {
        guestPlayerYellowDataThread.write(action);
    }

    public void sendDataToRedGuest(byte[] action) {
        guestPlayerRedDataThread.write(action);
    }

    /**
     * Owns one connected socket: run blocks reading and forwards each chunk as message 4, while
     * write is called from other threads and sends directly.
     */
    private class DataThread extends Thread {

        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final int threadType;

        public DataThread(BluetoothSocket socket, int deviceType) {
            Log.d(TAG, "create DataThread");
            this.threadType = deviceType;
            this.mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // If the streams cannot be opened, the fields stay null and the error is only logged.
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
            // A single read can return part of a message or several messages together. Message 4
            // carries the byte count in arg1 and a copy of that many bytes, so the next read does
            // not overwrite them.
            byte[] buffer = new byte[1024];
            int bytes;

            while (true) {
                try {
                    Log.d(TAG, "Trying to Read..");
                    // Blocks until bytes arrive or the socket is closed; a close by cancel or exit
                    // ends the loop through the catch.
                    bytes = mmInStream.read(buffer);
                    messageHandler.obtainMessage(4, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                    dataConnectionLost(threadType);
                    break;
                }
            }
        }

        public void write(byte[] buffer) {
            try {
                Log.d(TAG, "Trying to Write..");
                mmOutStream.write(buffer);
                // The posted object is the caller's own array, not a copy.
                messageHandler.obtainMessage(5, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                messageHandler.obtainMessage(6, -1, -1, buffer).sendToTarget();
                Log.e(TAG, "Exception during write", e);
            }
        }

        public void cancel() {
            try {
                Log.d(TAG, "Data Thread Close called...");
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Listens on one RFCOMM server socket and accepts guests one after another, until
     * totalPlayersToAccept is reached or accept throws.
     */
    private class AcceptThread extends Thread {

        private final BluetoothServerSocket mmServerSocket;
        private final int totalPlayersToAccept;
        /**
         * Changed only on this thread, inside the BTService lock; it also picks the colour of the
         * next guest.
         */
        private int totalPlayersAccepted;

        public AcceptThread(int totalNumOfPlayers) {
            BluetoothServerSocket tmp = null;
            totalPlayersToAccept = totalNumOfPlayers;
            totalPlayersAccepted = 0;

            try {
                Log.d(TAG, "trying to use RFCOMM");
                tmp = btAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                acceptFailed();
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            setName("AcceptThread");
            BluetoothSocket socket;

            while (true) {
                try {
                    Log.d(TAG, "trying to accept");
                    // Blocks until a guest connects. Closing the server socket from cancel or exit
                    // makes it throw, which posts message 1 and ends the thread.
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    acceptFailed();
                    Log.e(TAG, "accept() failed", e);
                    break;
                }
                Log.d(TAG, "accepted");

                if (socket != null) {
                    // Takes the same lock as the synchronized service methods, so swapping a guest
                    // thread cannot interleave with exit.
                    synchronized (BTService.this) {
                        // Accept order sets colour and type: the first guest is blue (2), the
                        // second red (1) and the third yellow (3). A fourth socket matches no case
                        // and gets no data thread, but it is still counted and reported.
                        switch (totalPlayersAccepted) {
                            //BLUE PLAYER ONCE ACCEPTED
                            case 0:
                                Log.d(TAG, "starting Blue Player Data Thread");
                                // Any earlier thread for this colour is closed before its field is
                                // replaced.
                                if (guestPlayerBlueDataThread != null) guestPlayerBlueDataThread.cancel();
                                guestPlayerBlueDataThread = new DataThread(socket, 2);
                                guestPlayerBlueDataThread.start();
                                break;
                            //RED PLAYER ONCE ACCEPTED
                            case 1:
                                Log.d(TAG, "starting Red Player Data Thread");
                                if (guestPlayerRedDataThread != null) guestPlayerRedDataThread.cancel();
                                guestPlayerRedDataThread = new DataThread(socket, 1);
                                guestPlayerRedDataThread.start();
                                break;
                            //YELLOW PLAYER ONCE ACCEPTED
                            case 2:
                                Log.d(TAG, "starting Yellow Player Data Thread");
                                if (guestPlayerYellowDataThread != null) guestPlayerYellowDataThread.cancel();
                                guestPlayerYellowDataThread = new DataThread(socket, 3);
                                guestPlayerYellowDataThread.start();
                                break;
                        }

                        totalPlayersAccepted++;
                        Log.d(TAG, "Total Accepted Players: " + totalPlayersAccepted);

                        accepted(socket.getRemoteDevice());
                        // For example, accept(3) reaches this after the yellow guest, when the
                        // count goes from 2 to 3.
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

        public void cancel() {
            try {
                Log.d(TAG, "Accept Thread Close called...");
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    /*THIS THREAD RUNS WHILE CONNECTING TO A REMOTE HOST DEVICE*/
    private class ConnectThread extends Thread {

        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        /**
         * Only creates the socket; the connection itself is made in run.
         */
        public ConnectThread(BluetoothDevice device) {
            this.mmDevice = device;
            BluetoothSocket tmp = null;

            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                connectionFailed();
                Log.d(TAG, "create() failed", e);
            }

            this.mmSocket = tmp;
        }

        public void run() {
            Log.d(TAG, "BEGIN mConnectThread");
            setName("ConnectThread");

            try {
                // Blocks until the host accepts or the attempt fails.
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

            // Any earlier host link is closed before the new thread replaces it.
            if (hostPlayerDataThread != null) hostPlayerDataThread.cancel();

            hostPlayerDataThread = new DataThread(mmSocket, 0);
            hostPlayerDataThread.start();

            // Posted after the data thread starts, so the receiver can send as soon as it sees
            // message 2.
            connected(mmDevice);
        }

        public void cancel() {
            try {
                Log.d(TAG, "Connect Thread Close called...");
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
