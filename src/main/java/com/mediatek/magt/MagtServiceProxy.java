/*
 * Every method goes through call, which obtains two parcels, writes the interface token, lets an
 * Args lambda append arguments, sends transaction token plus n, rethrows a remote exception, reads
 * the int result and then lets an Out lambda unpack the rest into the caller's objects. The order
 * of writes in each lambda is the wire layout of that call, and n fixes which call it is, from 0
 * for register to 25 for getPerfReport. SystemInit, GameConfig and SystemIndex records share
 * writer and reader helpers, so each layout is written in one place.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the "magt" service in another process through its binder. Each call writes its arguments
 * in order; the reply holds the result, then whatever the call fills in.
 */
final class MagtServiceProxy implements IMagtService {
    /**
     * Appends the call's arguments after the interface token.
     */
    private interface Args {
        void write(Parcel data);
    }

    /**
     * Reads what follows the int result; callers pass null when the reply holds only that int.
     */
    private interface Out {
        void read(Parcel reply);
    }

    private final IBinder remote;

    MagtServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends call n and returns the int result, after out has read the rest of the reply. */
    private int call(int n, Args args, Out out) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must precede the arguments so the receiving side can check the descriptor
            // before reading them.
            data.writeInterfaceToken(MagtServiceStub.DESCRIPTOR);
            args.write(data);
            // Flag 0 makes this a two-way call that blocks until the reply arrives; with token at
            // FIRST_CALL_TRANSACTION, which is 1, call 5 goes out as transaction 6.
            remote.transact(MagtServiceStub.token + n, data, reply, 0);
            // Rethrows an exception the service wrote; only when there is none does the reply go
            // on to the result.
            reply.readException();
            // The int result always comes first in the reply, before anything Out reads.
            int ret = reply.readInt();
            if (out != null) {
                out.read(reply);
            }
            return ret;
        } finally {
            // Both parcels go back to the pool even when transact, readException or a reader
            // throws.
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Field order here is the SystemInit layout shared by register and init; featureInst is not
     * sent but comes back in the reply.
     */
    private static void writeInit(Parcel data, SystemInit init) {
        data.writeString(init.packageName);
        data.writeByteArray(init.signature);
        data.writeStrongBinder(init.clientDeathListener);
        data.writeString(init.clientVersion);
        data.writeString(init.systemVersion);
        data.writeInt(init.tid);
        data.writeInt(init.pid);
        data.writeInt(init.render_tid);
        data.writeByteArray(init.appLicense);
        data.writeInt(init.featureReq);
    }

    /**
     * Fills the given record, or a new one when it is null, with three ints; the return lets array
     * callers store a newly made record.
     */
    private static SystemIndex readIndex(Parcel reply, SystemIndex index) {
        index = index != null ? index : new SystemIndex();
        index.indexId = reply.readInt();
        index.value0 = reply.readInt();
        index.value1 = reply.readInt();
        return index;
    }

    @Override
    public int register(String packageName, String appSign, SystemInit init) throws RemoteException {
        // After the result, the reply carries the granted feature bits, which land in
        // init.featureInst.
        return call(0, d -> { d.writeString(packageName); d.writeString(appSign); writeInit(d, init); },
                r -> init.featureInst = r.readInt());
    }

    @Override
    public IBinder getBinder(int flag) throws RemoteException {
        // A one-element array lets the lambda hand the binder out, since a lambda cannot assign a
        // local variable.
        IBinder[] binder = new IBinder[1];
        call(1, d -> d.writeInt(flag), r -> binder[0] = r.readStrongBinder());
        return binder[0];
    }

    @Override
    public int getVersion(int clientVersion) throws RemoteException {
        return call(2, d -> d.writeInt(clientVersion), null);
    }

    @Override
    public int init(int apiCode, int deviceId, int targetFps, SystemInit init) throws RemoteException {
        return call(3, d -> { d.writeInt(apiCode); d.writeInt(deviceId); d.writeInt(targetFps); writeInit(d, init); },
                r -> init.featureInst = r.readInt());
    }

    @Override
    public void release(int flags, int pid) throws RemoteException {
        // The int result is read and dropped, as in the other void calls.
        call(4, d -> { d.writeInt(flags); d.writeInt(pid); }, null);
    }

    @Override
    public int getOption(int key) throws RemoteException {
        return call(5, d -> d.writeInt(key), null);
    }

    @Override
    public void setOption(int key, int value) throws RemoteException {
        call(6, d -> { d.writeInt(key); d.writeInt(value); }, null);
    }

    @Override
    public void setProcessOption(int pid, int key, int value) throws RemoteException {
        call(7, d -> { d.writeInt(pid); d.writeInt(key); d.writeInt(value); }, null);
    }

    @Override
    public void setTimerState(int state, int pid) throws RemoteException {
        call(8, d -> { d.writeInt(state); d.writeInt(pid); }, null);
    }

    @Override
    public int startService(int services) throws RemoteException {
        return call(9, d -> d.writeInt(services), null);
    }

    @Override
    public int stopService(int services) throws RemoteException {
        return call(10, d -> d.writeInt(services), null);
    }

    @Override
    public int sendConfigData(int key, String data) throws RemoteException {
        return call(11, d -> { d.writeInt(key); d.writeString(data); }, null);
    }

    @Override
    public int setTargetFps(int tid, int fps) throws RemoteException {
        return call(12, d -> { d.writeInt(tid); d.writeInt(fps); }, null);
    }

    @Override
    public int registerCriticalThreads(ThreadLoad[] loads, int count) throws RemoteException {
        // Sends count, then four ints per thread, so loads must hold at least count entries.
        return call(13, d -> {
            d.writeInt(count);
            for (int i = 0; i < count; i++) {
                d.writeInt(loads[i].tid);
                d.writeInt(loads[i].tidGroup);
                d.writeInt(loads[i].priority);
                d.writeInt(loads[i].preemptTime);
            }
        }, null);
    }

    @Override
    public int unregisterCriticalThreads(int count, int[] tids) throws RemoteException {
        // The count goes ahead of the array, which writeIntArray prefixes with its own length.
        return call(14, d -> { d.writeInt(count); d.writeIntArray(tids); }, null);
    }

    /**
     * Shared by init and update: a count, then id and value per config.
     */
    private static void writeConfigs(Parcel data, GameConfig[] configs, int count) {
        data.writeInt(count);
        for (int i = 0; i < count; i++) {
            data.writeInt(configs[i].configId);
            data.writeInt(configs[i].value);
        }
    }

    @Override
    public int initGameConfig(GameConfig[] configs, int count) throws RemoteException {
        return call(15, d -> writeConfigs(d, configs, count), null);
    }

    @Override
    public int updateGameConfig(GameConfig[] configs, int count) throws RemoteException {
        return call(16, d -> writeConfigs(d, configs, count), null);
    }

    @Override
    public int predictWorkload(int fps, int precTime, int cpuTime) throws RemoteException {
        return call(17, d -> { d.writeInt(fps); d.writeInt(precTime); d.writeInt(cpuTime); }, null);
    }

    @Override
    public int queryBoostHint(int pid, int item, BoostRequest request) throws RemoteException {
        // The hint's level and duration follow the result and are written into request.
        return call(18, d -> { d.writeInt(pid); d.writeInt(item); }, r -> {
            request.level = r.readInt();
            request.duration = r.readInt();
        });
    }

    @Override
    public int setBoostHint(int pid, int mode, int target, int level, int duration) throws RemoteException {
        return call(19, d -> {
            d.writeInt(pid);
            d.writeInt(mode);
            d.writeInt(target);
            d.writeInt(level);
            d.writeInt(duration);
        }, null);
    }

    @Override
    public void syncRenderingFrameId(int pid, int renderTid, int frameId, int frameArg, long frameTime)
            throws RemoteException {
        call(20, d -> {
            d.writeInt(pid);
            d.writeInt(renderTid);
            d.writeInt(frameId);
            d.writeInt(frameArg);
            d.writeLong(frameTime);
        }, null);
    }

    @Override
    public void reportFrameData(int pid, int data0, int data1, int data2, int data3, long value)
            throws RemoteException {
        call(21, d -> {
            d.writeInt(pid);
            d.writeInt(data0);
            d.writeInt(data1);
            d.writeInt(data2);
            d.writeInt(data3);
            d.writeLong(value);
        }, null);
    }

    @Override
    public int querySystemIndex(int indexType, int requireInfo, SystemIndex result) throws RemoteException {
        return call(22, d -> { d.writeInt(indexType); d.writeInt(requireInfo); }, r -> readIndex(r, result));
    }

    @Override
    public int querySystemIndices(int indexType, int requireInfo, SystemIndex[] result, int count)
            throws RemoteException {
        // The service sends its own record count n; reading stops at result.length, so n = 5 into
        // a 3-slot array reads 3 and leaves the rest of the reply unread.
        return call(23, d -> { d.writeInt(indexType); d.writeInt(requireInfo); d.writeInt(count); }, r -> {
            for (int i = 0, n = r.readInt(); i < n && i < result.length; i++) {
                // Storing the return puts a newly made record into any null slot.
                result[i] = readIndex(r, result[i]);
            }
        });
    }

    @Override
    public int querySystemIndices64(int indexType, int requireInfo, SystemIndex64[] result, int count)
            throws RemoteException {
        return call(24, d -> { d.writeInt(indexType); d.writeInt(requireInfo); d.writeInt(count); }, r -> {
            for (int i = 0, n = r.readInt(); i < n && i < result.length; i++) {
                // Unlike readIndex, the two values are longs here, so this record is read inline.
                SystemIndex64 index = result[i] != null ? result[i] : (result[i] = new SystemIndex64());
                index.indexId = r.readInt();
                index.value0 = r.readLong();
                index.value1 = r.readLong();
            }
        });
    }

    @Override
    public int getPerfReport(PerfReport report, SystemIndex load0, SystemIndex load1, SystemIndex load2,
            SystemIndex load3, SystemIndex load4) throws RemoteException {
        // No arguments are sent; the reply holds the 14 report ints in PerfReport field order, the
        // same order LongArrayExchange exports, then five three-int loads filled in place.
        return call(25, d -> { }, r -> {
            report.frameId = r.readInt();
            report.targetFps = r.readInt();
            report.platformSupport = r.readInt();
            report.cpuStatus = r.readInt();
            report.cpuFrameTime = r.readInt();
            report.cpuPerfIndex = r.readInt();
            report.cpuLoadIndex = r.readInt();
            report.gpuStatus = r.readInt();
            report.gpuFrameTime = r.readInt();
            report.gpuPerfIndex = r.readInt();
            report.gpuLoadIndex = r.readInt();
            report.curTemperature = r.readInt();
            report.thermalStatus = r.readInt();
            report.thermalTempBudget = r.readInt();
            readIndex(r, load0);
            readIndex(r, load1);
            readIndex(r, load2);
            readIndex(r, load3);
            readIndex(r, load4);
        });
    }
}
