/*
 * Builds a list of allowed sites from the current user's zone-map registry keys and matches URLs
 * against it. Domain entries come from Domains subkeys and are shaped as "sub.domain"; IP entries
 * come from Ranges subkeys. check reduces a URL to its host, rebuilds it as "sub.domain" and looks
 * it up. fix writes the matching keys with reg add. Subkey names come from RegistryCutUtil, and
 * values come from parsing reg query output.
 */
package com.zaltalix.udt.util;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.shell.ShellUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 本类用于检测站点在 IE 安全设置中是否为 允许
 * 实例化时读取 IE 安全设置中为 允许 的所有站点（域名及 IP 地址）
 * 通过 check() 传入需要检测的网址，结果经 OnIECheckListener 返回
 */
public class IECheckUtil {

    private static final String S_NET_PATH= "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\ZoneMap\\Domains";
    private static final String IP_PATH="Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\ZoneMap\\Ranges";
    private static final String C_NET_PATH= "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\ZoneMap\\EscDomains";
    Logger log = Logger.getLogger(IECheckUtil.class);

    /**
     * Static, so each new instance replaces the list that check reads in every instance; check
     * needs at least one instance to have been constructed first.
     */
    private static List<String> mLocalSites;

    public interface OnIECheckListener {
        public void callback(boolean result, int stateType);
    }

    public IECheckUtil(){
        // The registry is read three times: once for the field and twice more only to build the
        // log messages.
        mLocalSites = getLocalAcceptSites();
        LogUtil.logToFile("mLocalsites:"+getLocalAcceptSites().toString());
        log.debug("mLocalsites:"+getLocalAcceptSites().toString());
    }

    /**
     * 实现：
     * 01 获取安全设置中 字母类网址  并进行格式化操作
     * 02 获取安全设置中 ip地址
     * 03 合并 字母类网址、ip地址 并返回
     */
    public List<String> getLocalAcceptSites(){
        // IP entries are appended after the domain entries.
        List<String> ipTemp = getLocalIpAcceptSites(IP_PATH);
        List<String> netTemp = getLocalNetAcceptSites();
        List<String> result = resultFormat(netTemp, S_NET_PATH);
        if(ipTemp!=null){
            for(String item:ipTemp){
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 读取 path 下的各个子键，对安全设置为 允许 的子键
     * 从 reg query 的输出中取出最后一级名称中的 ip地址
     */
    public List<String> getLocalIpAcceptSites(String path){
        List<String> result = new ArrayList<>();
        List<String> temp = null ;
        try {
            // 0x80000001 即 HKEY_CURRENT_USER
            temp = RegistryCutUtil.readStringSubKeys(0x80000001,path);
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("getLocalIP from registry failed.");
        }
        if(temp!=null){
            for(int i=0;i<temp.size();i++){
                String subKey = temp.get(i);
                String subKeyPath = path+"\\"+subKey;
                // Each accepted Ranges subkey adds exactly one entry, which is null when no output
                // line yields an IP.
                if(isAcceptSite(subKeyPath)){
                    String command = "reg query \"HKCU\\"+subKeyPath+"\" /s";
                    String [] lines = ShellUtil.cmdForWin(command);
                    String ip = null;
                    for(int j=0;j<lines.length;j++){
                        String []segments = lines[j].split("\\\\");
                        // Only key-path lines with at least two backslashes are considered, and
                        // their last path segment is kept when it is an IP. If several lines
                        // match, the last one wins.
                        if(segments.length>2 && RegexUtil.isIP(segments[segments.length-1])){
                            ip = segments[segments.length-1];
                        }
                    }
                    result.add(ip);
                    log.debug("ip ["+i+"]:"+ip);
                }
            }
        }
        return result;
    }

    /**
     * 获取注册表中 Domains 下所有 非IP地址 的网址子键
     */
    private List<String> getLocalNetAcceptSites(){
        List<String> result = null;
        try {
            // Returns null when the read throws; resultFormat then turns null into an empty list.
            result = RegistryCutUtil.readStringSubKeys(0x80000001,S_NET_PATH);
            log.debug("getLocal Net AcceptSites Successfully!");
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("getLocal Net AcceptSites failed.");
        }
        return result;
    }


    /**
     * 将已获得的 字母类网址 做格式化：
     * 只保留安全设置为 允许 的网址，有子键的网址拼接为 子键名.网址
     */
    public List<String> resultFormat(List<String> list,String path){
        List<String> result = new ArrayList<>();
        if(list != null){
            for(int i=0;i<list.size();i++){
                // One domain can contribute several entries, one for each accepted subkey.
                List<String> siteTemp = siteFormat(path,list.get(i));
                if(siteTemp!=null){
                    for(int j=0;j<siteTemp.size();j++){
                        result.add(siteTemp.get(j));
                    }
                }
            }
            log.debug("NetSites Format:"+result.toString());
        }
        return result;
    }




    /**
     * 检测所提供的URL 是否在本地 允许 的站点中
     * 存在 则回调 true, 4  反之 回调 false, 3
     */
    public synchronized void check(String url, OnIECheckListener listener){
        String[] urls = cleanUrl(url);
        // 对域名进行切割，与本地允许站点的格式一致
        String []temp =  splitDomain(urls[1]);
        String site = temp[0]+"."+temp[1];

        if(listener!=null){
            if(mLocalSites.contains(site)){
                listener.callback(true, CheckType.STATE_NORMAL);
            }else{
                listener.callback(false, CheckType.STATE_DANGEROUS);
            }
        }
    }



    /**
     * 返回值类型为 String []数组
     * 0元素 协议类型
     * 1元素 对应网址
     */
    public String [] cleanUrl(String url){
        // A null url leaves both entries null.
        String [] result = new String[2];
        if(url!=null){
            if(url.contains("://")){
                String [] schemeParts = url.trim().split("://");
                result[0] = schemeParts[0];
                if(schemeParts[1].contains(":")){
                    String [] hostPortParts = schemeParts[1].trim().split(":");
                    result[1] = hostPortParts[0];
                }
                else{
                    result[1] = schemeParts[1];
                }
            }
            else{
                // Without a scheme the text before the first colon is the host, so "host:8080"
                // gives "host" and the scheme stays null.
                if(url.contains(":")){
                    String [] hostParts = url.trim().split(":");
                    result[0] = null;
                    result[1] = hostParts[0];
                }
                else{
                    result[0] = null;
                    result[1] = url;
                }
            }
            // 去掉域名后的路径
            result[1] = result[1].split("/")[0];
        }
        return result;
    }


    /**
     * Returns [subdomain part, last two labels]. A host with fewer than three labels gets "*" as
     * its subdomain part, and null input gives two nulls.
     */
    public String[] splitDomain(String net){
        String [] res = new String[2];
        if(net!=null){
            String [] ss = net.split("\\.");
            if(ss.length<3){
                res[0] = "*";
                res[1] = net;
            }
            else{
                res[1] = ss[ss.length-2]+"."+ss[ss.length-1];
                String temp = "";
                for(int i=0;i<ss.length-2;i++){
                    // A dot follows every label except the last one before the domain, so [a, b]
                    // joins as "a.b".
                    if(i<ss.length-3){
                        temp += ss[i]+".";
                    }
                    else{
                        temp += ss[i];
                    }
                }
                res[0] = temp;
            }
        }
        return res;
    }


    public List<String> siteFormat(String path,String siteName){
        String sitePath = path+"\\"+siteName;
        List<String> result = new ArrayList<>();
        List<String> temp = null ;
        try {
            temp = RegistryCutUtil.readStringSubKeys(0x80000001,sitePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(temp!=null){
            if(temp.isEmpty()){
                if(isAcceptSite(sitePath)){
                    result.add(siteName);
                }
            }
            else{
                for(int i =0;i<temp.size();i++){
                    String item = temp.get(i);
                    String tempPath = sitePath+"\\"+item;
                    if(isAcceptSite(tempPath)){
                        String site = item+"."+siteName;
                        result.add(site);
                    }
                }
            }
        }

        return result;
    }

    /**
     * 取出注册表中 IE 安全设置的键值
     * 键值为 0x2 时 认为该安全设置为 允许：true  反之为 false
     */
    public boolean isAcceptSite(String path){
        Boolean result = false;
        // The /s switch makes reg list the values of the key and of all its subkeys, so a 0x2
        // anywhere below the key counts.
        String command = "reg query \"HKCU\\"+path+"\" /s";
        String [] temp = ShellUtil.cmdForWin(command);
        if(temp.length!=0){
            for(int i=0;i<temp.length;i++){
                String[] fields = temp[i].trim().split("\\s+");
                // Only lines that split into exactly three fields (name, type and data, such as
                // "https REG_DWORD 0x2") with data 0x2 make the site accepted.
                if (fields.length == 3 && fields[2].equals("0x2")){
                    result = true;
                }
            }
        }
        else{
            result = false;
        }
        log.debug(path+"is AcceptSite? "+result.toString());
        return result;
    }

    /**
     * 传入url 按 ip地址 或 域名 修改注册表中的安全设置
     */
    public boolean fix(String url){
        String[] urls = cleanUrl(url);
        boolean isIp = RegexUtil.isIP(urls[1]);
        if(isIp){
           return fixIp(urls);
        }
        else{
          return  fixNet(urls);
        }
    }

    /**
     * Takes cleanUrl's pair and sets ip[0] to "https" when no scheme was given. It writes the
     * scheme as DWORD 2 under Ranges\<host> and stores the host in ":Range". The second reg
     * command runs only if the first succeeds, and both must succeed for true.
     */
    public boolean fixIp(String[] ip){
        String cc = "reg add \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\ZoneMap\\Ranges\\";
        String c2_1 = "\" /v  \":Range\" /d \"";
        String c2_2= "\" /t REG_SZ /f";
        if(ip[0] == null || "null".equals(ip[0])){
            ip[0] = "https";
        }
        // Quotes, backslashes and cmd special characters would change the meaning of the command
        // being built, so such a scheme or host returns false without running reg.
        if(!isPlainArgument(ip[0]) || !isPlainArgument(ip[1])){
            log.debug("fixIp: unsupported characters in "+ip[0]+"://"+ip[1]);
            return false;
        }
        String fixed = "\" /v \""+ip[0]+"\" /d \"2\" /t REG_DWORD /f";
        String cmfix = cc+ip[1]+fixed;
        String cm = cc+ip[1]+c2_1+ip[1]+c2_2;
        return ShellUtil.executeCMD(cmfix)&&ShellUtil.executeCMD(cm);
    }

    public boolean fixNet(String[] parts){
        String[] net = splitDomain(parts[1]);
        String cc = "reg add \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\ZoneMap\\Domains\\";
        if(parts[0] == null || "null".equals(parts[0])){
            parts[0] = "https";
        }
        if(!isPlainArgument(parts[0]) || !isPlainArgument(net[0]) || !isPlainArgument(net[1])){
            log.debug("fixNet: unsupported characters in "+parts[0]+"://"+parts[1]);
            return false;
        }
        String c2 = "\\"+net[0]+"\" /v  \""+parts[0]+"\" /d \"2\" /t REG_DWORD /f";
        String cm = cc+net[1]+c2;
        return ShellUtil.executeCMD(cm);
    }

    /**
     * 协议名及主机名中不会出现引号、反斜杠及命令行特殊字符
     */
    private static boolean isPlainArgument(String value){
        // Null counts as plain, so a missing part does not block the fix.
        if(value == null){
            return true;
        }
        for(char c : value.toCharArray()){
            if(c=='"' || c=='\\' || c=='%' || c=='&' || c=='|' || c=='<' || c=='>' || c=='^'
                    || Character.isISOControl(c)){
                return false;
            }
        }
        return true;
    }

    // 查看注册表 Ext\Settings 下是否有该插件的子键，返回true表示已经安装过
    public static boolean isInstallCtxIEPlugin(){
        LogUtil.logToFile("====进入CtxIEPlugin");
        List<String> temp = null ;
        boolean result = false;
        String path = "Software\\Microsoft\\Windows\\CurrentVersion\\Ext\\Settings\\";
        try {
            temp = RegistryCutUtil.readStringSubKeys(0x80000001,path);
            LogUtil.logToFile("====get temp path:" + temp);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logToFile("isInstallCtxIEPlugin: getLocalIP from registry failed:" + e.getMessage());
        }
        if(temp!=null){
            for(String tmpstr : temp){
                LogUtil.logToFile("====get into loop for tmp:" + tmpstr);
                // 比对值
                if (tmpstr.equals("{238F6F83-B8B4-11CF-8771-00A024541EE3}")){
                    result = true;
                    break;
                }
            }
        }else {
            result = false;
        }
        LogUtil.logToFile("isInstallIEPlugin result:" + result);
        return result;
    }

}
