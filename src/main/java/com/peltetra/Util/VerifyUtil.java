/*
 * Validates a name of Chinese characters and a 15- or 18-digit identity number. The verify methods
 * return an error message, or null when the input passes. The valid methods show that message
 * through RSDKChecker.showErrorMessage and return false. checkIdentity splits the number into a
 * region prefix, a birth date and a check character. It then requires checkArea and checkDate to
 * pass, plus the weighted checksum in checkEnd for 18 digits.
 */
package com.peltetra.Util;

import java.util.Calendar;
import java.util.regex.Pattern;

public class VerifyUtil {
    /**
     * matches() tests the whole string, so it accepts exactly 2 to 5 characters from U+4E00 to
     * U+9FA5; spaces, dots or a sixth character fail.
     */
    public static final String realNamePattern ="[\\u4E00-\\u9FA5]{2,5}";

    public static boolean validRealName(String realName) {
        String realNameVerifyContent = verifyRealName(realName);
        if (realNameVerifyContent != null) {
            RSDKChecker.showErrorMessage(realNameVerifyContent);
            return false;
        }
        return true;
    }

    public static String verifyRealName(String realName) {
        String realNameVerify = null;
        // trim is used only for the empty test; a name with surrounding spaces still fails the
        // pattern below.
        if(realName==null || realName.trim().equals("") ){
            realNameVerify = "姓名不能为空";
        }
        // 姓名格式不正确    [\u4e00-\u9fa5]匹配所有中文字符
        else if(!Pattern.compile(realNamePattern).matcher(realName).matches()){
            realNameVerify = "姓名格式不正确";
        }
        return realNameVerify;
    }

    public static boolean validIdentification(String identification) {
        String identificationVerifyContent = verifyIdentification(identification);
        if (identificationVerifyContent != null) {
            RSDKChecker.showErrorMessage(identificationVerifyContent);
            return false;
        }
        return true;
    }

    public static String verifyIdentification(String identification) {
        String identificationVerify = null;
        if(identification == null || identification.trim().equals("")){
            identificationVerify = "身份证号码不能为空";
        }else if(!checkIdentity(identification)){
            identificationVerify = "身份证号码格式不正确";
        }
        return identificationVerify;
    }


    private static boolean checkIdentity(String idNumber) {
        // Any length other than 15 or 18 is rejected before parsing.
        if(idNumber.length() == 15 || idNumber.length() == 18){
            // 校验是否为数字
            String Ai = "";
            String birthDate = "";
            String strJYM = "";
            // isInteger also allows one leading + or -, so this branch covers an optional sign
            // followed by digits.
            if(isInteger(idNumber)){
                // 15位数组成都是数字
                if(idNumber.length() == 15){
                    // 获取地区码
                    Ai = idNumber.substring(0, 6);
                    // 获取出生年月日
                    birthDate = idNumber.substring(6, 12);
                }else{
                    // 获取地区码
                    Ai = idNumber.substring(0, 6);
                    // 获取出生年月日
                    birthDate = idNumber.substring(6, 14);
                    // For an all-digit 18-character number the last digit is verified by checkEnd.
                    strJYM = idNumber.substring(17, 18);
                }

            }else{ // 如果号码不全是数字
                if(idNumber.length() == 15){
                    return false;
                }else{
                    // 验证前17位是否为数字
                    if(!isInteger(idNumber.substring(0, 17))){
                        return false;
                    }else{
                        Ai = idNumber.substring(0, 6);
                        birthDate = idNumber.substring(6, 14);
                        strJYM = idNumber.substring(17, 18);
                        if(!"x".equalsIgnoreCase(strJYM))
                            return false;
                    }
                }
            }
            // 15位号码没有校验码
            return checkArea(Ai) && checkDate(birthDate) && (idNumber.length() == 15 || checkEnd(strJYM, idNumber));
        }else{
            // 长度不是15或18
            return false;
        }
    }
    /**
     *  功能：判断字符串是否为数字
     * @param str
     * @return
     */
    public static boolean isInteger(String str){
        // Accepts an optional + or - followed by zero or more digits.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
    /**
     * 功能：判断身份证地区码
     */
    private static boolean  checkArea(String regionCode){
        // Accepts prefixes 11 through 65; for example 10 and 66 are rejected.
        int areaCode = Integer.parseInt(regionCode.substring(0,2));
        if(areaCode>10 && areaCode<66)
            return true;
        return false;
    }
    /**
     *  功能：判断身份证的出生年月日
     */
    private static boolean  checkDate(String dateOfBirth){
        int year = 0;
        int mm = 0;
        int dd = 0;
        boolean yeap = false;

        // A 6-character date comes from a 15-digit number: the two-digit year is in the 1900s and is
        // not range-checked.
        if(dateOfBirth.length() == 6){
            // 是15位的身份证号码
            // 出生年（两位）
            year = Integer.parseInt(dateOfBirth.substring(0, 2));
            // 出生月
            mm = Integer.parseInt(dateOfBirth.substring(2, 4));
            // 出生日
            dd = Integer.parseInt(dateOfBirth.substring(4, 6));
            yeap = checkY(1900 + year);
        }else{
            // 是18位的身份证号码
            year = Integer.parseInt(dateOfBirth.substring(0, 4));
            // 出生月
            mm = Integer.parseInt(dateOfBirth.substring(4, 6));
            // 出生日
            dd = Integer.parseInt(dateOfBirth.substring(6, 8));
            // 验证年份范围, 判断是否为闰年

            if (year > 1900 && year <= Calendar.getInstance().get(Calendar.YEAR)) {
                yeap = checkY(year);
            }else{
                return false;
            }
        }

        // 校验月份
        if(mm > 0 &&  mm < 13){
            // 二月特殊判断
            if(mm == 2){
                if(yeap){
                    // 是闰年
                    return (dd>0 && dd<=29);
                }else{
                    // 是平年
                    return (dd>0 && dd<=28);
                }
            }else{
                // 1 3 5 7 8 10 12: 共有31天
                // 4 6 9 11: 共有30天
                int dateNum = getDateNum(mm);
                return (dd>0 && dd<=dateNum);
            }
        }else{
            // 月份不在1～12之间
            return false;
        }
    }
    /**
     *  功能: 身份证通过加权因子的末尾验证
     * @param idNumber 18位身份证号码
     * @return
     */
    private static boolean checkEnd(String strJYM, String idNumber){
        // 将前17位数字和系数相乘
        int[] nums = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

        // 校验码
        String[] validateCodes = {"1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2"};

        int s = 0;
        for(int i = 0; i < 17; i++){
            // For the digits 0 to 9 getNumericValue returns the digit itself.
            int ki = Character.getNumericValue(idNumber.charAt(i));
            int ni = nums[i];
            s = s + ki * ni;
        }
        // The remainder is between 0 and 10, matching the 11 entries of validateCodes; for example
        // s = 100 gives 1, so the last character must be "0".
        int yu = s % 11;
        String idStr = String.valueOf(idNumber.charAt(17));
        String value = validateCodes[yu];

        // The comparison ignores case, so a final X matches "x".
        if(value.equalsIgnoreCase(idStr))
            return true;
        else {
            return false;
        }
    }

    /**
     * 功能：判断指定年份是否是闰年
     * @param year
     * @return
     */
    private static boolean checkY(int year){
        // false 平年
        boolean val = false;
        // Century years are leap only when divisible by 400: 1900 is not, 2000 is.
        if (year % 100 == 0)
            val = (year  % 400 == 0);
        else
            val = (year % 4 == 0);
        return val;
    }
    /**
     * 功能：返回指定月份的天数
     * @param month 月
     * @return
     */
    private static int getDateNum(int month){
        // Called only for months other than February, so every other month falls through to 30.
        if(month == 1 || month == 3 || month == 5 || month == 7 ||
                month == 8 || month == 10 ||  month == 12){
            return 31;
        }else{
            return 30;
        }
    }
}
