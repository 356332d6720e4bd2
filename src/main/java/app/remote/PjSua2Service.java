/*
 * Defines a Binder IPC contract for driving a remote service (account registration, mic and
 * speaker control, messages, readiness, reset, release and stop), together with the stub and proxy
 * that carry it across processes. A caller turns an IBinder into an implementation with
 * PjSua2ServiceStub.asInterface. That returns the local object when the binder lives in the same
 * process, and otherwise wraps it in PjSua2ServiceProxy. The proxy writes the descriptor token and
 * the arguments into a Parcel and sends them under a numeric code. On the service side, onTransact
 * checks the token, reads the arguments in the same order, calls the abstract method and writes
 * the reply. Proxy and stub must agree on every code and argument order, or calls reach the wrong
 * method or read garbled arguments.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through the proxy, each call crosses a process
 * boundary and can fail in transport.
 */
public interface PjSua2Service extends IInterface {
    String formatCallInfo(String status, String subject, String telPrompt, String sipUri, boolean withRemoteInfo) throws RemoteException;

    boolean isReady() throws RemoteException;

    int registerAccount(String serverInfo) throws RemoteException;

    void release() throws RemoteException;

    void reset() throws RemoteException;

    void sendMessage(String message) throws RemoteException;

    void setMicMuted(boolean muted) throws RemoteException;

    void setSpeakerOn(boolean on) throws RemoteException;

    void stopService() throws RemoteException;

    /**
     * Service-side base: a concrete service extends this class, implements the interface methods
     * and hands itself out as an IBinder; remote calls then arrive through onTransact.
     */
    public static abstract class PjSua2ServiceStub extends Binder implements PjSua2Service {
        /**
         * The proxy writes this token at the head of each request, and enforceInterface checks it;
         * changing it on only one side makes every transaction fail that check.
         */
        private static final String DESCRIPTOR = "com.mirelor.api.IPjSua2Service";

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public PjSua2ServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on the same
            // binder returns it, letting asInterface skip marshalling for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static PjSua2Service asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so calls go through the proxy;
            // the instanceof test also sends a local object of another type down the proxy path
            // instead of failing the cast.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PjSua2Service)) {
                return new PjSua2ServiceProxy(iBinder);
            }
            return (PjSua2Service) queryLocalInterface;
        }

        public static PjSua2Service getDefaultImpl() {
            // Fallback the proxies use when a transaction is not handled; it is null unless
            // PjSua2ServiceProxy.defaultImpl has been assigned.
            return PjSua2ServiceProxy.defaultImpl;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION: report the interface descriptor
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The codes match what the proxy sends: 1 registerAccount, 2 stopService, 3
            // setMicMuted, 4 setSpeakerOn, 5 sendMessage, 6 isReady, 7 reset, 8 formatCallInfo, 9
            // release.
            switch (code) {
                case 1:
                    // Rejects the call with a SecurityException when the token does not match
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = registerAccount(data.readString());
                    // The status header must precede the result, because the proxy calls
                    // readException before reading the int.
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    stopService();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any nonzero value reads as true, which matches
                    // the proxy's 1 or 0 encoding.
                    setMicMuted(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    setSpeakerOn(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    sendMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isReady();
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the four strings and the flag are
                    // read in exactly the order the proxy wrote them.
                    String _result4 = formatCallInfo(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder, which handles the remaining system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: each method obtains a request parcel and a reply parcel, sends one
         * transaction and recycles both in finally, so the parcels go back to the pool even when
         * readException throws.
         */
        private static class PjSua2ServiceProxy implements PjSua2Service {
            /**
             * Shared by every proxy instance; when it is set, it receives calls whose transact
             * returns false.
             */
            public static PjSua2Service defaultImpl;
            private IBinder remote;

            PjSua2ServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int registerAccount(String serverInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    _data.writeString(serverInfo);
                    // transact returns false when the remote did not handle the code, and only
                    // then, with a default implementation present, is the call redirected.
                    // Otherwise readException rethrows any exception the service reported, and
                    // then the int result is read.
                    if (this.remote.transact(1, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return PjSua2ServiceStub.getDefaultImpl().registerAccount(serverInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    _data.writeString(message);
                    // Same fallback rule as registerAccount: the default implementation runs only
                    // when transact returns false and one exists.
                    if (this.remote.transact(5, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().sendMessage(message);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    if (this.remote.transact(2, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().stopService();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMicMuted(boolean muted) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    _data.writeInt(muted ? 1 : 0);
                    if (this.remote.transact(3, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().setMicMuted(muted);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSpeakerOn(boolean on) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    _data.writeInt(on ? 1 : 0);
                    if (this.remote.transact(4, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().setSpeakerOn(on);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    if (this.remote.transact(7, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().reset();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                // Decodes the 1 or 0 the stub writes; any nonzero int counts as true.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    if (this.remote.transact(6, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return PjSua2ServiceStub.getDefaultImpl().isReady();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    if (this.remote.transact(9, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PjSua2ServiceStub.getDefaultImpl().release();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String formatCallInfo(String status, String subject, String telPrompt, String sipUri, boolean withRemoteInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PjSua2ServiceStub.DESCRIPTOR);
                    _data.writeString(status);
                    _data.writeString(subject);
                    _data.writeString(telPrompt);
                    _data.writeString(sipUri);
                    // The flag goes after the four strings, matching the order in which onTransact
                    // reads them.
                    _data.writeInt(withRemoteInfo ? 1 : 0);
                    if (this.remote.transact(8, _data, _reply, 0) || PjSua2ServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The stub writes the string after the exception header, so it can be read
                        // only once readException has returned.
                        return _reply.readString();
                    }
                    return PjSua2ServiceStub.getDefaultImpl().formatCallInfo(status, subject, telPrompt, sipUri, withRemoteInfo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
