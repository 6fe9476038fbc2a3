/*
 * Binder IPC interface, written in the AIDL pattern, that delivers a SceneEventMessage across
 * processes. asInterface returns the local object when the binder is in this process, otherwise a
 * proxy that writes the message into a Parcel and transacts with code 1. The stub's onTransact
 * checks the token, rebuilds the message and calls the concrete sendSceneEvent. Both ends share
 * the descriptor and the parcel layout.
 */
package com.brivinex.eke.activity.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fennonix.lib.manager.mq.SceneEventMessage;

public interface SceneEventService extends IInterface {
    void sendSceneEvent(SceneEventMessage sceneEventMessage) throws RemoteException;

    /**
     * Same as sendSceneEvent.
     */
    default void send(SceneEventMessage sceneEventMessage) throws RemoteException {
        sendSceneEvent(sceneEventMessage);
    }

    abstract class SceneEventStub extends Binder implements SceneEventService {
        /**
         * Token that the proxy writes and the stub enforces; both ends must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.brivinex.eke.activity.common.aidl.WebviewMessange";
        static final int TRANSACTION_sendSceneEvent = 1;

        /**
         * Construct the stub and attach it to the interface.
         */
        public SceneEventStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly, skipping parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a SceneEventService interface,
         * generating a proxy if needed.
         */
        public static SceneEventService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SceneEventService))) {
                return ((SceneEventService) iin);
            }
            // The binder belongs to another process, so wrap it and marshal each call through
            // transact.
            return new WebviewMessageProxy(obj);
        }

        /**
         * Same as asInterface.
         */
        public static SceneEventService asService(IBinder obj) {
            return asInterface(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_sendSceneEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    SceneEventMessage _arg0;
                    // Flag 0 means the sender passed null; otherwise the message follows and is
                    // rebuilt by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = SceneEventMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendSceneEvent(_arg0);
                    // Marks success so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class WebviewMessageProxy implements SceneEventService {
            private IBinder remote;

            WebviewMessageProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendSceneEvent(SceneEventMessage sceneEventMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Layout must mirror onTransact: token, a 1 or 0 presence flag, then the
                    // message body.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sceneEventMessage != null) {
                        _data.writeInt(1);
                        sceneEventMessage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendSceneEvent, _data, _reply, 0);
                    // Rethrows an exception the remote side reported in the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so they are returned here even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
