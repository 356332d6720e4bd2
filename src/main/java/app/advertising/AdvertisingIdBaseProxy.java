/*
 * Base for a Binder client proxy: a subclass gets a request from newRequestParcel, appends its
 * arguments, and passes it with a method code to transact, which returns the reply. The request is
 * always recycled inside transact, so the caller must not reuse it. The caller owns the reply it
 * gets back.
 */
package app.advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdBaseProxy implements IInterface {
   private final IBinder binder;
   /**
    * Set to one fixed string whatever the constructor receives, and written as the interface token
    * at the head of each request.
    */
   private final String descriptor;

   // the descriptor argument is ignored; the interface token is always the advertising id service
   protected AdvertisingIdBaseProxy(IBinder binder, String descriptor) {
      this.binder = binder;
      this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   protected final Parcel newRequestParcel() {
      Parcel data = Parcel.obtain();
      // The remote side checks this token before it reads any arguments, so it has to come first,
      // ahead of anything a subclass appends.
      data.writeInterfaceToken(this.descriptor);
      return data;
   }

   protected final Parcel transact(int code, Parcel data) throws RemoteException {

      Parcel reply = Parcel.obtain();

      try {
         // Flags of 0 make a two-way call that blocks until the remote side has filled the reply.
         this.binder.transact(code, data, reply, 0);
         // Rethrows any exception the remote side wrote into the reply, so a failed call throws
         // here instead of returning a reply.
         reply.readException();
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }

      // The caller must recycle this reply once it has read the results.
      return reply;
   }
}
