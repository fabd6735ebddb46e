/*
 * Installs itself as the process-wide uncaught exception handler. init records the handler it
 * replaces and a crash folder on external storage, and uncaughtException turns each crash into a
 * text file of time, device model and stack traces. If the log cannot be written, the crash goes
 * to the earlier handler; otherwise the process is killed. init must run before a crash so that
 * the folder path is set.
 */
package photo.view.hd.gallery.tool;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//全局异常记录
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String crashDir;

    private CrashHandler() {
    }

    /**
     * 单例.
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 保存信息到文件中.
     */
    private boolean writeFile(String content, String file) {
        // isReplace is true, so an earlier file with the same name is deleted and recreated empty
        // before the append below.
        FileUtil.createFile(file, true);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file, true);
            // getBytes uses the platform default charset; any exception in these steps makes the
            // method return false.
            fout.write(content.getBytes());
            fout.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
           StorageUtil.closeQuietly(fout);
        }
    }

    /**
     * 保存错误信息到文件中.
     */
    private boolean saveCrashLog(Throwable ex) {
        if (ex == null) {
            return false;
        }

        final StringBuffer sb = new StringBuffer();
        // The HH field is 24-hour, so a morning and an evening crash get different file names.
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String time = df.format(new Date(System.currentTimeMillis()));

        sb.append("Time: " + time).append("\n");
        sb.append("Phone :" + Build.MODEL).append("\n");
        sb.append("Exception: " + stackTraceToString(ex)); //error stacktrace
        // The time has seconds precision, so two crashes within the same second share one file
        // name, and writeFile lets the later log replace the earlier one.
        String filename = "crash-" + time + ".txt";
        return writeFile(sb.toString(), crashDir + filename); //write to sdcard
    }

    /**
     * 把异常堆栈(包括所有cause)转换为字符串.
     */
    private String stackTraceToString(Throwable ex) {
        PrintWriter pw = null;
        StringWriter sw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            // Walks the cause chain after the top-level trace, printing each cause as its own
            // trace until getCause returns null.
            while (null != (ex = ex.getCause())) {
                ex.printStackTrace(pw);
            }
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
           StorageUtil.closeQuietly(pw);
           StorageUtil.closeQuietly(sw);
        }
    }

    /**
     * 注册为默认异常处理器, 日志保存在外部存储的 errorDir/error/ 目录下.
     */
    public void init(String errorDir) {
        // Kept so that a failed log write can still fall back to the handler that was installed
        // before this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + errorDir + File.separator + "error" + File.separator;
    }


    /**
     * 错误回调接口。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean result = saveCrashLog(ex);
        // saveCrashLog returns false for a null throwable or a log that could not be written;
        // otherwise the process is killed without calling the previous handler.
        if (!result && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex); // err handler
            return;
        }

        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
