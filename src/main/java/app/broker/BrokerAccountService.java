/*
 * Declares a Binder interface with a single call that sends a request Bundle to a service and
 * returns the Bundle it replies with. asInterface returns the in-process implementation when the
 * binder has one, and otherwise wraps the binder in Proxy2. Proxy2 writes the request into a
 * Parcel, makes a synchronous transact call and reads the reply from a second Parcel. If transact
 * returns false and Proxy2.defaultImpl has been set, the call goes to that default implementation
 * instead.
 */
package app.broker;

/**
 * The interface that the service implements.
 */
public interface BrokerAccountService extends android.os.IInterface {
    /**
     * Binder stub of the service interface.
     */
    public static abstract class BrokerAccountServiceStub extends android.os.Binder implements app.broker.BrokerAccountService {
        /**
         * Written as the interface token of every call, and used as the key for finding an
         * in-process implementation, so both sides of the binder must use the same value.
         */
        private static final java.lang.String DESCRIPTOR = "com.microsoft.aad.adal.IBrokerAccountService";

        /**
         * Cast an IBinder object into an app.broker.BrokerAccountService interface,
         * generating a proxy if needed.
         */
        public static app.broker.BrokerAccountService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the implementation lives in this process, so calls reach it
            // directly without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof app.broker.BrokerAccountService))) {
                return ((app.broker.BrokerAccountService) iin);
            }
            // Any other binder is treated as remote and wrapped in a proxy that marshals each
            // call.
            return new app.broker.BrokerAccountService.BrokerAccountServiceStub.Proxy2(obj);
        }

        public static class Proxy2 implements app.broker.BrokerAccountService {
            public android.os.IBinder mRemote;

            public Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public android.os.Bundle invokeBroker(android.os.Bundle request) throws android.os.RemoteException {
                // Both parcels come from the platform pool and are recycled in the finally block
                // on every path, including the early return to the default implementation.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A 1 or 0 flag goes ahead of the Bundle so that null can be sent; the reply
                    // is read back with the same convention.
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(TRANSACTION_invokeBroker, _data, _reply, 0);
                    // A false status means the remote side did not handle this transaction code.
                    if (!_status && app.broker.BrokerAccountService.BrokerAccountServiceStub.getDefaultImpl() != null) {
                        return app.broker.BrokerAccountService.BrokerAccountServiceStub.getDefaultImpl().invokeBroker(request);
                    }
                    // An exception that the remote side wrote into the reply is rethrown here,
                    // before any result is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so every proxy shares it; it stays null unless assigned, and getDefaultImpl
             * reads it.
             */
            public static app.broker.BrokerAccountService defaultImpl;
        }

        /**
         * The service side must dispatch on this same code.
         */
        static final int TRANSACTION_invokeBroker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Returns the default implementation, or null if none has been set.
         *
         * @return the default implementation
         */
        public static app.broker.BrokerAccountService getDefaultImpl() {
            return app.broker.BrokerAccountService.BrokerAccountServiceStub.Proxy2.defaultImpl;
        }
    }

    /**
     * Sends a request bundle to the service and returns the bundle it replies with.
     *
     * @param accountBundle the request bundle, may be null.
     */
    public android.os.Bundle invokeBroker(android.os.Bundle accountBundle) throws android.os.RemoteException;
}
