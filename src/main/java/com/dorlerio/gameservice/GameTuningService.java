/*
 * Defines a Binder interface of five int-returning calls and the client-side code that invokes
 * them across processes. Stub.asInterface turns an IBinder into a GameTuningService. When the
 * binder belongs to this process it uses the local object directly, and otherwise it wraps the
 * binder in Proxy. Each Proxy method writes the interface token and its argument into a Parcel and
 * sends it with a fixed transaction code. It then reads back an exception marker and the int
 * result. If the remote side does not handle the code and Proxy.defaultImpl is set, the call goes
 * to that object instead.
 */
package com.dorlerio.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The int results carry meanings set by the remote side. The declared order does not match the
 * transaction codes: applyProfile is 1, setQuality 2, setResolution 3, getStatus 4 and setEnabled
 * 5.
 */
public interface GameTuningService extends IInterface {
   int applyProfile(int value) throws RemoteException;

   int getStatus() throws RemoteException;

   int setEnabled(boolean enabled) throws RemoteException;

   int setQuality(int value) throws RemoteException;

   int setResolution(int value) throws RemoteException;

   /**
    * Abstract Binder base for this interface. Its client-side helpers are asInterface and
    * getDefaultImpl.
    */
   public abstract static class Stub extends Binder implements GameTuningService {
      /**
       * Returns null for a null binder. If the binder lives in this process and yields an
       * implementation, calls go to it directly without parceling. Otherwise they are marshalled
       * through Proxy.
       */
      public static GameTuningService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            // This descriptor must match the interface token each Proxy writes and the descriptor
            // the serving Binder registered. Otherwise the local lookup returns null and a Proxy
            // is created.
            IInterface localInterface = binder.queryLocalInterface("com.dorlerio.gameservice.IGameTuningService");
            return localInterface != null && localInterface instanceof GameTuningService?(GameTuningService)localInterface:new Proxy(binder);
         }
      }

      /**
       * Returns the static Proxy.defaultImpl, which stays null until something assigns it.
       */
      public static GameTuningService getDefaultImpl() {
         return Proxy.defaultImpl;
      }

      // Remote proxy; falls back to the default implementation when the transaction is not handled.
      private static class Proxy implements GameTuningService {
         /**
          * Shared by all Proxy instances and read through Stub.getDefaultImpl. While it is null,
          * an unhandled transaction falls through to reading the reply.
          */
         public static GameTuningService defaultImpl;
         /**
          * The binder that all calls go to; asBinder returns it.
          */
         private IBinder remote;
         Proxy(IBinder remote){
            this.remote=remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public int applyProfile(int value) throws RemoteException{
            // Both parcels come from the pool and are recycled in the finally block on every path,
            // including the early default-implementation return and thrown exceptions.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken("com.dorlerio.gameservice.IGameTuningService");
               _data.writeInt(value);
               // Flag 0 makes this a two-way call that blocks until the reply arrives. transact
               // returns false when the remote did not handle code 1.
               boolean _status = this.remote.transact(1, _data, _reply, 0);
               // When the code is unhandled and a default exists, the result comes from
               // defaultImpl with the same argument. With no default, execution goes on to parse
               // the reply.
               if (!_status && com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl() != null) {
                  _result = com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl().applyProfile(value);
                  return _result;
               }
               // readException rethrows an exception the remote wrote into the reply, and only
               // then is the int read. The remote side must therefore write the exception marker
               // first and the int after it.
               _reply.readException();
               _result = _reply.readInt();
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public int getStatus() throws RemoteException{
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken("com.dorlerio.gameservice.IGameTuningService");
               // Sends code 4 with only the interface token, since getStatus takes no argument.
               boolean _status = this.remote.transact(4, _data, _reply, 0);
               if (!_status && com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl() != null) {
                  _result = com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl().getStatus();
                  return _result;
               }
               _reply.readException();
               _result = _reply.readInt();
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public int setEnabled(boolean enabled) throws RemoteException{
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken("com.dorlerio.gameservice.IGameTuningService");
               // The boolean travels as an int, 1 for true and 0 for false, so the receiving side
               // must read an int.
               _data.writeInt(enabled ? 1 : 0);
               boolean _status = this.remote.transact(5, _data, _reply, 0);
               if (!_status && com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl() != null) {
                  _result = com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl().setEnabled(enabled);
                  return _result;
               }
               _reply.readException();
               _result = _reply.readInt();
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public int setQuality(int value) throws RemoteException{
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken("com.dorlerio.gameservice.IGameTuningService");
               _data.writeInt(value);
               // Code 2, with the same marshalling and fallback as applyProfile.
               boolean _status = this.remote.transact(2, _data, _reply, 0);
               if (!_status && com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl() != null) {
                  _result = com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl().setQuality(value);
                  return _result;
               }
               _reply.readException();
               _result = _reply.readInt();
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public int setResolution(int value) throws RemoteException{
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
               _data.writeInterfaceToken("com.dorlerio.gameservice.IGameTuningService");
               _data.writeInt(value);
               // Code 3. The value is written as a single int after the token, as in setQuality.
               boolean _status = this.remote.transact(3, _data, _reply, 0);
               if (!_status && com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl() != null) {
                  _result = com.dorlerio.gameservice.GameTuningService.Stub.getDefaultImpl().setResolution(value);
                  return _result;
               }
               _reply.readException();
               _result = _reply.readInt();
               return _result;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }
   }
}
