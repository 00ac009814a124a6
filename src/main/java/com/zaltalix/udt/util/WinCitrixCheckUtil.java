/*
 * Checks on Windows whether the ICA client is installed, whether it is running and whether it is
 * the handler for .ica files, then asks the recommendation API for a receiver and reports
 * everything through one listener callback. check drives the flow. isInstall records mInstallPath
 * from the installer-folders registry listing, execIcaByReceiver reads the user's .ica
 * file-association keys and stores the client ProgId and registry path, and isRunning scans the
 * task list. startRun and fixICAOpenMethod later read those stored fields, so check must run
 * before either repair. All registry and process data come from parsing the console output of reg
 * and tasklist.
 */
package com.zaltalix.udt.util;

import com.google.gson.Gson;
import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.GetRecommendReceiverReq;
import com.zaltalix.udt.api.GetRecommendReceiverRes;
import com.zaltalix.udt.api.GetRecommendReceiverResDataItem;
import com.zaltalix.udt.api.ListForRecommend;
import com.zaltalix.udt.api.UserInfo;
import com.zaltalix.udt.computertest.CheckingView;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.listener.OnCitrixCheckListener;
import com.zaltalix.udt.shell.ShellUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Windows系统Citrix Receiver检测
 **/
public class WinCitrixCheckUtil extends CitrixCheckUtil {

    private final String COMMAND_REGEDIT = "reg query HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Installer\\Folders";
    private final String COMMAND_TASKLIST = "tasklist";
    private final String ICA_CLIENT_FOLDER = "\\Citrix\\ICA Client\\";
    private final String WFCRUN32_EXE = "wfcrun32.exe";
    private final String OPEN_ICA_METHOD = "reg query HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica\\UserChoice";
    private final String CITRIX_ICACLIENT = "reg query HKEY_CLASSES_ROOT\\Citrix.ICAClient";
    private final String DELETE_USER_CHOICE = System.getProperty("user.dir") + "\\nircmd.exe regdelkey HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica\\UserChoice";
    private final String OPEN_ICA_METHOD_12 = "reg query HKEY_USERS\\S-1-5-21-2564001422-2521608452-154513729-1001\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica\\UserChoice";
    private final String DELETE_USER_CHOICE_12 = System.getProperty("user.dir") + "\\nircmd.exe regdelkey HKEY_USERS\\S-1-5-21-2564001422-2521608452-154513729-1001\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica\\UserChoice";
    private final String DELETE_USER_CHOICE_CMD = System.getProperty("user.dir") + "\\nircmd.exe regdelkey ";
    /**
     * Static, so it holds the .ica FileExts key path found by the most recent association check of
     * any instance, or null when no user hive had that key.
     */
    private static String REG_UUID_PATH;
    private final String REG_QUERY = "reg query ";
    /**
     * Absolute path of wfcrun32.exe, set only by isInstall when the file exists; while it is null,
     * check reports a null version.
     */
    private String mInstallPath;
    /**
     * ProgId from getValidICAClient: a versioned name read from CurVer, or the bare name when only
     * a shell subkey exists; null when the class key has neither.
     */
    private String mICAClientVersion;
    /**
     * True only when execIcaByReceiver_diffVersion found the 2.9 ProgId and so queried the HKCU
     * UserChoice key directly.
     */
    private boolean mVersion_2_9;


    @Override
    public void check(final OnCitrixCheckListener listener) {
        // When the executable is not found, the association and running checks are skipped and
        // stay false, and mICAClientVersion and REG_UUID_PATH keep whatever an earlier call left.
        final boolean install = isInstall();
        boolean openIca = false;
        boolean running = false;
        if (install) {
            openIca = execIcaByReceiver();
            running = isRunning();
        }

        final String version;
        // The version comes from the executable's file information, so it needs the path that
        // isInstall set.
        if (mInstallPath != null) {
            File file = new File(mInstallPath);
            version = FileInfoUtil.getVersion(file);
            System.out.println("version : " + version);
        } else {
            version = null;
        }
        String osVersion = WinComputerInfoUtil.getOSVersion();
        System.out.println(osVersion);
        GetRecommendReceiverReq req = new GetRecommendReceiverReq();
        UserInfo userInfo = DBManager.getInstance().getUserInfo();
        // Without a stored user there is no token for the API, so the local results are reported
        // at once with no recommendation.
        if(userInfo == null){
            if(listener != null){
                listener.onCallback(running, install, openIca, version, null);
            }
            return;
        }
        String tokenId = userInfo.getToken();
        req.setTokenId(tokenId);
        req.setOSVersion(osVersion);
        // Copied into effectively final locals so the anonymous callback can read them.
        final boolean finalOpenIca = openIca;
        final boolean finalRunning = running;
        // The request is asynchronous, so check returns before the listener receives the outcome.
        ApiManager.getInstance().getRecommendReceiver(req).enqueue(new Callback<GetRecommendReceiverRes>() {
            @Override
            public void onResponse(Call<GetRecommendReceiverRes> call, Response<GetRecommendReceiverRes> response) {
                if (response.isSuccessful()) {
                    GetRecommendReceiverRes res = response.body();
                    // The first entry with both a receiver version and a download URL is passed
                    // on. If a successful response has no such entry, the recommendation is null.
                    GetRecommendReceiverResDataItem data = res.getData();
                    for (ListForRecommend temp : data.getList()) {
                        if (temp.getReceiverVersion() != null && temp.getDownloadUrl() != null) {
                            if (listener != null) {
                                listener.onCallback(finalRunning, install, finalOpenIca, version, temp);
                            }
                            return;
                        }
                    }
                }
                if (listener != null) {
                    listener.onCallback(finalRunning, install, finalOpenIca, version, null);
                }
            }

            @Override
            public void onFailure(Call<GetRecommendReceiverRes> call, Throwable t) {
                // A network or conversion failure still reports the local results, with a null
                // recommendation.
                System.out.println("====err: " + t.toString());
                if (listener != null) {
                    listener.onCallback(finalRunning, install, finalOpenIca, version, null);
                }
            }
        });

    }

    /**
     * Looks for the first value name in the Installer\Folders listing that ends with
     * ICA_CLIENT_FOLDER, and reports installed only if wfcrun32.exe exists in that folder.
     */
    public boolean isInstall() {
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(COMMAND_REGEDIT);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains(ICA_CLIENT_FOLDER)) {
                    // In each reg line the folder path is the value name, so the text before
                    // REG_SZ is kept; a line "C:\Apps" + ICA_CLIENT_FOLDER + "  REG_SZ" yields
                    // that folder, and the file checked is the folder plus wfcrun32.exe.
                    String[] temp = line.trim().split("REG_SZ");
                    if (temp[0].trim().endsWith(ICA_CLIENT_FOLDER)) {
                        File file = new File(temp[0].trim() + WFCRUN32_EXE);
                        if (file.exists()) {
                            mInstallPath = file.getAbsolutePath();
                            System.out.println("mInstallPath" + mInstallPath);
                            return true;
                        } else {
                            // The first matching folder decides: if the executable is missing
                            // there, later lines are not examined.
                            return false;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failed command counts as not installed.
            e.printStackTrace();
        }
        return false;
    }

    public boolean isRunning() {
        // A plain substring test on the whole tasklist output, so any line that contains the
        // executable name counts as running.
        String result = ShellUtil.cmd(COMMAND_TASKLIST);
        return result.contains(WFCRUN32_EXE);
    }


    @Override
    public boolean startRun(CheckingView.OnFixingListener listener) {
        // Runs whatever isInstall stored in mInstallPath; the same result goes to the listener and
        // to the caller.
        boolean result = ShellUtil.executeCMD(mInstallPath);
        listener.callback(result);
        return result;
    }

    /**
     * Sets mICAClientVersion and the static REG_UUID_PATH, both read later by fixICAOpenMethod, so
     * this must run before any repair. REG_UUID_PATH is shared by all instances.
     */
    public boolean execIcaByReceiver() {
        mICAClientVersion = getValidICAClient();
        String icaRegPath = validUUIDPath();
        // Set before the check, so a failed lookup leaves no earlier hive path for the repair.
        REG_UUID_PATH = icaRegPath;
        if (icaRegPath == null || icaRegPath.length() <= 0) {
            LogUtil.logToFile("检测ICA打开方式失败，获取注册表UUID路径异常");
            System.out.println("检测ICA打开方式失败，获取注册表UUID路径异常");
            return false;
        }
        // UserChoice takes precedence: when that key exists its ProgId decides, and OpenWithList
        // is read only when UserChoice is absent.
        String cmd_uc = REG_QUERY + icaRegPath + "\\UserChoice";
        String cmd_owl = REG_QUERY + icaRegPath + "\\OpenWithList";

        System.out.println("获取到的UUID: " + cmd_uc);
        String[] cmdData = ShellUtil.cmdForWin(cmd_uc);
        // 没有UserChoice项（查询无结果或报错）
        boolean mark = cmdData.length == 0 || (cmdData.length == 1 && cmdData[0].contains("错误"));
        if (mark) {
            cmdData = ShellUtil.cmdForWin(cmd_owl);
            // Neither UserChoice nor OpenWithList: .ica keeps its default program.
            mark = cmdData.length == 0 || (cmdData.length == 1 && cmdData[0].contains("错误"));
            if(mark){
                return true;
            }
            // OpenWithList maps letter names to programs, and MRUList orders the letters; the
            // client counts as handler only when its letter comes first. Example: "a REG_SZ
            // wfcrun32.exe" and "MRUList REG_SZ ab" give wfcMark "a" and mruList "ab", so true;
            // MRUList "ba" gives false.
            String wfcMark = null, mruList = null;
            for (String temp : cmdData) {
                    if (temp.contains("REG_SZ")) {
                        String[] stx = temp.split("REG_SZ");
                        if (stx[1].trim().toLowerCase().equals("wfcrun32.exe")) {
                            wfcMark = stx[0].trim();
                        } else if (stx[0].trim().toLowerCase().equals("mrulist")) {
                             mruList = stx[1].trim();
                        }
                    }
            }
            if(mruList != null && wfcMark != null && mruList.startsWith(wfcMark)){
                return true;
            }
            return false;
        } else {
            // The match is by case-insensitive substring, so versioned ProgIds that begin with the
            // searched name also count as correctly associated.
            if (cmdData.length > 0) {
                for (String temp : cmdData) {
                    String tmp = temp.toLowerCase();
                    boolean rightMark = tmp.contains("progid");
                    if (rightMark) {
                        rightMark = tmp.contains("citrix.icaclient");
                        if (rightMark) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * An older form of the association check. The 2.9 ProgId queries the HKCU UserChoice key
     * directly and leaves REG_UUID_PATH unchanged. Any other ProgId resolves the per-user path as
     * execIcaByReceiver does.
     */
    public boolean execIcaByReceiver_diffVersion() {
        mICAClientVersion = getValidICAClient();
        String cmd;
        if ("Citrix.ICAClient.2.9".equals(mICAClientVersion)) {
            mVersion_2_9 = true;
            cmd = OPEN_ICA_METHOD;
        } else {
            mVersion_2_9 = false;
            String icaRegPath = validUUIDPath();
            REG_UUID_PATH = icaRegPath;
            if (icaRegPath == null || icaRegPath.length() <= 0) {
                LogUtil.logToFile("检测ICA打开方式失败，获取注册表UUID路径异常");
                System.out.println("检测ICA打开方式失败，获取注册表UUID路径异常");
                return false;
            }
            cmd = REG_QUERY + icaRegPath + "\\UserChoice";
            System.out.println("获取到的UUID: " + cmd);
        }
        String[] cmdData = ShellUtil.cmdForWin(cmd);
        // Empty output counts as associated. Unlike execIcaByReceiver, a single error line is not
        // treated as a missing key, and OpenWithList is never read.
        if (cmdData.length == 0) {
            return true;
        }
        if (cmdData.length > 0) {
            for (String temp : cmdData) {
                String tmp = temp.toLowerCase();
                boolean rightMark = tmp.contains("progid");
                if (rightMark) {
                    rightMark = tmp.contains("citrix.icaclient");
                    if (rightMark) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lists the subkeys of the ICA client class key. A CurVer subkey is queried, and the last
     * whitespace-separated token of its REG_SZ line becomes the result. A shell subkey gives the
     * unversioned name. Later lines overwrite earlier ones, so when both are present the subkey
     * listed last wins.
     */
    public String getValidICAClient() {
        String[] cmdData = ShellUtil.cmdForWin(CITRIX_ICACLIENT);
        String result = null;
        if (cmdData.length > 0) {
            for (String temp : cmdData) {
                if (temp.contains("\\CurVer")) {
                    // The listed line is already a full key path, so it is queried as it stands.
                    String[] subTemp = ShellUtil.cmdForWin(REG_QUERY + temp);
                    for (String sub : subTemp) {
                        if (sub.contains("REG_SZ") && sub.contains("Citrix.ICAClient")) {
                            String[] res = sub.split("\\s+");
                            result = res[res.length - 1];
                        }
                    }
                } else if (temp.contains("\\shell")) {
                    result = "Citrix.ICAClient";
                }
            }
        }
        return result;
    }

    @Override
    public boolean fixICAOpenMethod(CheckingView.OnFixingListener listener) {
        boolean result = false;
        if (mICAClientVersion == null || mICAClientVersion == "") {
            LogUtil.logToFile("修复ICA打开方式失败：获取的可用Receiver为空");
        } else if (REG_UUID_PATH == null || REG_UUID_PATH.length() <= 0) {
            LogUtil.logToFile("修复ICA打开方式失败，获取注册表UUID路径异常");
        } else {
            String cmd_uc = DELETE_USER_CHOICE_CMD + REG_UUID_PATH + "\\UserChoice";
            String cmd_owl = DELETE_USER_CHOICE_CMD + REG_UUID_PATH + "\\OpenWithList";
            String ucMark = ShellUtil.cmd(cmd_uc);
            String owlMark = ShellUtil.cmd(cmd_owl);
            // Success requires both delete commands to print nothing; any output from either one
            // counts as failure.
            if(("".equals(ucMark)) && ("".equals(owlMark))){
                result = true;
            } else {
                LogUtil.logToFile("修复ICA打开方式失败：更新注册表异常");
            }
        }
        // The listener is called on every path, with false when a precondition failed.
        listener.callback(result);
        return result;
    }

    private boolean changeRegInfo(String info) {
        String path = System.getProperty("user.dir") + "\\hkcu_ica.reg";
        File file = new File(path);
        String replace = "\"ProgId\"=\"" + info + "\"";
        if (file.exists()) {
            StringBuilder sb = new StringBuilder();
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                file.delete();
                file.createNewFile();
                String[] temp = sb.toString().split("\n");
                temp[temp.length - 1] = replace;
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                for (int i = 0; i < temp.length; i++) {
                    bw.write(temp[i] + "\n");
                }
                bw.close();
                osw.close();
                isr.close();
                br.close();
                return true;
            } catch (Exception ex) {
                LogUtil.logToFile("修复ICA打开方式失败：" + ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            LogUtil.logToFile("修复ICA打开方式失败：修复注册表文件不存在");
        }
        return false;
    }

    /**
     * Lists the hives under HKEY_USERS, keeps those that validPattern accepts, and returns the
     * first one's FileExts\.ica key path that reg can query, e.g.
     * "HKEY_USERS\<sid>\SOFTWARE\...\FileExts\.ica"; callers append \UserChoice or \OpenWithList.
     */
    private String validUUIDPath() {
        String[] source = ShellUtil.cmdForWin("reg query HKEY_USERS");
        LogUtil.logToFile("source: " + new Gson().toJson(source));
        List<String> tempList = validPattern(source);
        if (tempList.size() > 0) {
            for (String temp : tempList) {
                LogUtil.logToFile("temp: " +temp);
                System.out.println("temp : " + temp);
                String cmdData = temp + "\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.ica";
                String[] cmdTemp = ShellUtil.cmdForWin(REG_QUERY + cmdData);
                LogUtil.logToFile(new Gson().toJson(cmdTemp));
                // Empty output means that hive has no .ica key, so the next hive is tried.
                if (cmdTemp == null || cmdTemp.length < 1) {
                    continue;
                } else {
                    System.out.println("validUUIDPath的cmdData: " + cmdData);
                    LogUtil.logToFile("validUUIDPath的cmdData: " + cmdData);
                    return cmdData;
                }
            }
        }
        return null;
    }

    /**
     * Keeps lines containing S-1-5-21 followed by exactly four more dash-separated numbers. The
     * "_Classes" companion hive carries the same identifier, so it is dropped to avoid a
     * duplicate; for example, a hive ending "-1001" is kept and one ending "-1001_Classes" is
     * skipped.
     */
    private List<String> validPattern(String[] source) {
        List<String> res = new ArrayList<>();
        String pattern = "(S\\-1\\-5\\-21)(\\-\\d+){4}";
        Pattern r = Pattern.compile(pattern);
        for (String temp : source) {
            Matcher m = r.matcher(temp);
            if (m.find()) {
                if(temp.endsWith("_Classes")){
                    continue;
                }
                res.add(temp);
            }
        }
        return res;
    }

}
