/*
 * Runs a native callback on its own Java thread and gives other threads a one-slot signal that
 * they can wait for. reset() builds the thread, lock and condition, releases any earlier thread,
 * stores the new objects in the fields and only then starts the thread. signal() sets a pending
 * flag and wakes a waiter if one is blocked, and await() consumes that flag. release() waits a
 * bounded time for the thread to end and then clears all shared state.
 */
package jp.co.obnonix.ktgl.sys;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.obnonix.ktgl.android.util.Log;

/**
 * ネイティブ関数を実行するスレッド。
 * await と signal の組み合わせで待機と通知を実装する。
 */
public class SimpleThread{
    /**
     * 他スレッドに実行の機会を譲る。
     */
    static public final void yield(){
        Thread.yield();
    }

    /**
     * 呼び出し元スレッドの識別子を取得する。
     */
    static public final long currentId(){
        return Thread.currentThread().getId();
    }

    /**
     * These three fields stay null until reset() runs and are set to null again by release(), so
     * every method checks them first.
     */
    private Thread raw_ = null;
    private ReentrantLock lockable_ = null;
    private Condition cond_ = null;
    /**
     * Holds at most one pending signal: several signal() calls before an await() collapse into
     * one.
     */
    private boolean signaling_ = false;
    private boolean waiting_ = false;
    /**
     * Set by the started thread to func's return value once the native body ends, and 1 until
     * then.
     */
    private long retVal_ = 1L;

    /**
     * Drops a pending signal so that the next await() blocks until a new signal() arrives; returns
     * false if reset() has not run.
     */
    public final boolean clearSignal(){
        if(lockable_==null){
            Log.e("SimpleThread has not been initialized.\n");
            return false;
        }

        lockable_.lock();
        try{
            signaling_ = false;
        }finally{
            lockable_.unlock();
        }

        return true;
    }

    /**
     * Returns 0L while no thread is set, whether reset() has not run yet or release() has cleared
     * it.
     */
    public final long id(){
        if(raw_!=null){
            return raw_.getId();
        }
        else{
            Log.e("SimpleThread has not been initialized.");
            return 0L;
        }
    }

    public final boolean signal(){
        if(lockable_==null){
            Log.e("SimpleThread has not been initialized.\n");
            return false;
        }
        if(cond_==null){
            Log.e("SimpleThread has not been initialized.\n");
            return false;
        }

        lockable_.lock();
        try{
            // waiting_ is true only while a thread is inside await()'s loop, so cond_.signal() is
            // called only when someone can receive it.
            if(waiting_){
                // The waiter consumes signaling_, so a spurious wakeup does not pass for a signal.
                signaling_ = true;
                cond_.signal();
            }
            else{
                signaling_ = true;
            }
        }
        catch(Exception e){
            Log.e(e);
            return false;
        }
        finally{
            lockable_.unlock();
        }

        return true;
    }

    /**
     * ネイティブのコールバック。
     */
    private native long func(long func, long arg);

    /**
     * スレッドを起動する。
     * @param name スレッド名。
     * @param priority スレッドの優先度。この値に5をプラスして
     *        Thread.MIN_PRIORITY～Thread.MAX_PRIORITY の範囲に丸め込み、優先度を設定する。
     * @param stackSize スタックサイズ (bytes)
     * @param cppFunc ネイティブのコールバック関数アドレス
     * @param cppArg ネイティブのコールバック関数引数
     * @return スレッドを作成できたら true、できなかったら false。
     */
    public final boolean reset(final long cppFunc, final long cppArg, final long stackSize, final int priority, final String name){
        Runnable procedure = new Runnable(){
            public void run(){
                // The native function gets back the exact address and argument that were passed to
                // reset().
                retVal_ = func(cppFunc, cppArg);
            }
        };

        // 呼び出し元スレッドと同じスレッドグループに参加させる。
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        Thread raw = new Thread(tg, procedure, name, stackSize);

        // java.lang.Thread.setPriority は、スレッドグループでの最大優先度を
        // 超えない優先度に制限して設定する。
        raw.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority + Thread.NORM_PRIORITY)));

        // スレッドを実行する前に準備。
        ReentrantLock lockable = new ReentrantLock();
        Condition cond = lockable.newCondition();
        if(cond==null){
            Log.e("failed to instantiate a Condition.");
            return false;
        }

        // ベースのスレッドを開放。
        release();

        // スレッドの変数を設定。
        raw_ = raw;
        lockable_ = lockable;
        cond_ = cond;

        // Clearing both flags keeps a signal left over from the previous thread from waking a
        // waiter on the new one.
        signaling_ = false;
        waiting_ = false;

        // ここまでの処理を必ず先にする。
        // スレッドを開始。
        raw_.start();

        return true;
    }

    /**
     * スレッドの終了時まで呼び出し元スレッドを停止させる。
     *
     * @return スレッドの終了を待てたら true、待てなかったら false
     */
    public final boolean join(){
        // Blocks with no time limit and returns false if reset() has not run or the wait is
        // interrupted.
        boolean ret = false;
        if(raw_!=null){
            try{
                raw_.join();
                ret = true;
            }
            catch(InterruptedException e){
                Log.e(e);
                ret = false;
            }
            catch(Exception e){
                Log.e(e);
                ret = false;
            }
        }
        else{
            Log.e("SimpleThread has not been initialized.");
            ret = false;
        }

        return ret;
    }

    /**
     * スレッドのインスタンスを開放させる。
     * 必要に応じて任意のタイミングで呼び出してもよい。
     */
    public final void release(){
        if(raw_==null){
            return;
        }

        try{
            // 最大15秒だけスレッドの終了を待ってから、
            // すぐ下でインスタンスの開放を行う。
            raw_.join(15000L);
        }
        catch(InterruptedException e){
            Log.e(e);
        }
        catch(Exception e){
            Log.e(e);
        }

        // スレッドの変数を設定
        waiting_ = false;
        signaling_ = false;
        cond_ = null;
        lockable_ = null;
        raw_ = null;
    }

    /**
     * await()とsignal()の組み合わせの処理を実装する。
     * signal() が呼ばれるまで呼び出し元スレッドを待機させる。
     *
     * @return 正常に制御を返す場合はtrue、初期化されていないか割り込みで制御を返す場合はfalse。
     */
    public final boolean await(){
        // release() or reset() on another thread may replace the fields while this one waits.
        final ReentrantLock lockable = lockable_;
        final Condition cond = cond_;
        if(lockable==null){
            Log.e("SimpleThread has not been initialized.\n");
            return false;
        }
        if(cond==null){
            Log.e("SimpleThread has not been initialized.\n");
            return false;
        }

        boolean ret = false;

        lockable.lock();
        try{
            // signalingがfalseの場合のみ、condition#await に入る。
            // つまり、シグナル状態は一回に一つしか有効にならない。
            if(signaling_){
                signaling_ = false;
                ret = true;
            }
            else{
                // Setting this tells signal() that it must call cond.signal() to wake this thread.
                waiting_ = true;
                while(!signaling_){
                    cond.await();
                }
                signaling_ = false;
                waiting_ = false;
                ret = true;
            }
        }
        catch(InterruptedException e){
            // No one waits any more, so the next signal() is kept as pending.
            waiting_ = false;
            Log.e(e);
            ret = false;
        }
        catch(Exception e){
            Log.e(e);
            ret = false;
        }
        finally{
            lockable.unlock();
        }

        return ret;
    }
}
