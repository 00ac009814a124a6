package com.zaltalix.udt.util;

import com.zaltalix.udt.Config;
import com.zaltalix.udt.database.DBManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureUtil {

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
        String reg = "(src|SRC)=(\"|')(.*?)(\"|')";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher =pattern.matcher(noticeHtmlBody);
        System.out.println("---------" + Config.PORTAL);

        String [] config = Config.PORTAL.split(":");
        String portal= "";
        if(config.length>0){
            portal = config[0]+":"+config[1];
            System.out.println("portal"+portal);
        }

        String port = DBManager.getInstance().getPortalUrl().split(":")[2].replace("/","").trim();
        while(matcher.find()){
            //第三组为图片的url
            if(!matcher.group(3).contains(portal)){
                String temp = portal+":"+port+matcher.group(3);
                result = result.replace(matcher.group(3),temp);
                matcher.reset(result);
            }
        }
        return  result;

    }
}
