/*
 * A Binder contract with a single call, uploadImage, which takes an array of strings. Stub is the
 * service-side base: it unpacks incoming transactions and passes them to uploadImage. Proxy is the
 * client side: it writes the token and the array into a Parcel and calls transact. asInterface
 * chooses between the two: the local object within the same process, or a Proxy wrapped around a
 * remote binder.
 */
package com.Calvibex.Leader.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteInterface extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IRemoteInterface {
		private static final String DESCRIPTOR = "com.Calvibex.Leader.services.IRemoteInterface";
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.Calvibex.Leader.services.IRemoteInterface
		 * interface, generating a proxy if needed.
		 */
		public static IRemoteInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Within the same process the real object is returned and no parcelling happens.
			if (((iin != null) && (iin instanceof IRemoteInterface))) {
				return ((IRemoteInterface) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_uploadImage: {
				// enforceInterface checks the token that Proxy wrote, so both sides must use the
				// same DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String[] _arg0;
				_arg0 = data.createStringArray();
				this.uploadImage(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void uploadImage(String[] uploadlist) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(uploadlist);
					// Flags 0 make the call wait for the reply; readException rethrows any failure
					// raised on the remote side.
					mRemote.transact(Stub.TRANSACTION_uploadImage, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					// Both parcels are returned to the pool even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Both sides use this code to identify uploadImage.
		 */
		static final int TRANSACTION_uploadImage = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	void uploadImage(String[] uploadlist) throws RemoteException;
}
