/*
 * main prints the encrypted form of a sample string. validPattern keeps the strings that contain a
 * SID-shaped match and collects them in input order.
 */
package com.zaltalix.udt;

import com.zaltalix.udt.util.EncryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

  public static void main( String[] args ) {

    System.out.println( EncryptUtil.encrypt( "sample-user-test" ) );

  }

  // Keeps domain user SIDs (S-1-5-21-x-x-x-x), skipping the "_Classes" hive entries
  private List< String > validPattern( String[] source ) {

    List< String > res = new ArrayList<>();

    String pattern = "(S\\-1\\-5\\-21)(\\-\\d+){4}";
    Pattern r = Pattern.compile( pattern );
    for (String temp : source)
    {
      Matcher m = r.matcher( temp );
      // find accepts a match anywhere in the string. S-1-5-21-1-2-3-4 and S-1-5-21-1-2-3-4_Classes
      // both match, and the second is then dropped; S-1-5-21-1-2-3 has only three groups and
      // fails.
      if( m.find() ) {

        if( !temp.endsWith( "_Classes" ) ) {
          res.add( temp );
          System.out.println( temp );
        }
      }
    }
    return res;
  }

}
