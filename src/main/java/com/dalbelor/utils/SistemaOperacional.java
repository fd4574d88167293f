/*
 * Chooses file-system locations by operating system, with a Windows and a Unix variant of each
 * path.
 */
package com.dalbelor.utils;

public class SistemaOperacional {

    /**
     * Public and not final, so any code can change these defaults at run time.
     */
    public static String dalbelorHomeWin = "C:\\consistem";
    public static String dalbelorHomeUnix = "/dalbelor";
    
    public static String atualizacaoWin = "\\atualizacao";
    public static String atualizacaoUnix = "/atualizacao";
    
    public static String dadosUnix = "/dados/dalbelor/atualizacao/temp";
    public static String dadosWin = "C:\\dados\\consistem\\atualizacao\\temp";
    
    public static String patchsWin = "C:\\dados\\consistem\\atualizacao\\patchs";
    public static String patchsUnix = "/dados/dalbelor/atualizacao/patchs";
    
    
    /**
     * Read once at class load and lowercased; any name containing "win" counts as Windows.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {          
        return (OS.indexOf("win") >= 0); 
    }

    /**
     * The dalbelor.dir system property overrides the OS default, e.g. with the property unset on
     * Linux the result is "/dalbelor".
     */
    public static String getDalbelorHome(){
    
        String dalbelorHome = System.getProperty("dalbelor.dir");
        
        if(dalbelorHome == null){
            
            if(SistemaOperacional.isWindows()){
                dalbelorHome = dalbelorHomeWin;
            }else{
                dalbelorHome = dalbelorHomeUnix;
            }
            
        }
        
        return dalbelorHome;
    }
    
    public static String getHomePages(){
        String dalbelorHome = getDalbelorHome();        
        // Always joins with "/", e.g. "/dalbelor/cswapp" with the Unix default.
        return dalbelorHome+"/cswapp";
    }
}
