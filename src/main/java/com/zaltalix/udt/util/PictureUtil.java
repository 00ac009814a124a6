/*
 * Detects img tags in notice HTML and rewrites image src addresses that lack the portal address
 * into absolute ones. The absolute form joins the scheme and host from Config.PORTAL with the port
 * of the portal URL stored by DBManager.
 */
package com.zaltalix.udt.util;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.database.DBManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureUtil {

    /**
     * True when the text holds at least one img tag in lower or upper case; null gives false.
     */
    public static boolean markMatch(String noticeHtmlBody){
        if(noticeHtmlBody!=null){
            String reg = "<(img|IMG)(.*?)(/>|></img>|>)";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher =pattern.matcher(noticeHtmlBody);
            return matcher.find();
        }
        return false;
    }


    public static String formatContent(String noticeHtmlBody){
        String result = noticeHtmlBody;
        // Group 3 is the address between the quotes, and the lazy .*? stops at the first closing
        // quote.
        String reg = "(src|SRC)=(\"|')(.*?)(\"|')";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher =pattern.matcher(noticeHtmlBody);
        System.out.println("---------" + Config.PORTAL);

        String [] config = Config.PORTAL.split(":");
        String portal= "";
        if(config.length>1){
            portal = config[0]+"://"+config[1].replace("/","");
            System.out.println("portal"+portal);
        }

        // A portal address without a port gives an empty port part.
        String[] portalUrl = DBManager.getInstance().getPortalUrl().split(":");
        String port = portalUrl.length > 2 ? ":" + portalUrl[2].replace("/","").trim() : "";
        while(matcher.find()){
            //第三组为图片的url
            if(!matcher.group(3).contains(portal)){
                String temp = portal+port+matcher.group(3);
                // Only this match's address is replaced.
                result = result.substring(0, matcher.start(3)) + temp + result.substring(matcher.end(3));
                // The edit shifts every later offset, so the matcher rescans the new text from the
                // start. The rewritten src now contains portal and is skipped on later passes.
                // With an empty portal every src contains it, so nothing is rewritten.
                matcher.reset(result);
            }
        }
        return  result;

    }
}
