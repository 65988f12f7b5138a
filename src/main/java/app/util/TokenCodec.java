/*
 * Converts strings of decimal digits to and from runs of three-character tokens taken from a fixed
 * table, where the position of a token modulo 10 is the digit it carries. encode picks, for each
 * digit, one of the 100 table slots whose index ends in that digit, using java.util.Random, so the
 * same input gives different output on different calls. decode cuts its input into three-character
 * groups and maps each one back through a linear search of the same table. Both directions depend
 * only on the static table, so reordering or editing it changes what every previously encoded
 * string decodes to.
 */
package app.util;

import java.util.ArrayList;
import java.util.Random;

public class TokenCodec {
    // A token stands for the digit (index % 10) of its position in this table.
    private static final String tokens[] = {"iPW", "QSh", "eFq", "qWb", "0yi", "OUH", "ey3", "ZNe", "niH", "Z3F", "nZt", "TEk", "JYG", "wKk", "Gdp", "eyg", "OQe", "2aZ", "OIq", "KTN", "z3p", "oDq", "SfI", "ORx", "bnw", "clo", "uUH", "JIw", "KPj", "sKi", "Hqo", "4ZP", "0Gq", "3An", "AfB", "l1A", "41x", "q09", "7en", "SNu", "zW1", "Zyv", "1uS", "8BW", "0D2", "hPO", "ekZ", "VAU", "GMe", "Fl0", "h5L", "5Nd", "mmP", "YWP", "Dyh", "2c0", "SJ1", "CvV", "mKK", "loM", "jF8", "llT", "bNY", "FoB", "adm", "QQW", "vzl", "lk1", "VKp", "Cn1", "08V", "8of", "h2t", "NAx", "4nC", "VE0", "64k", "55a", "DAU", "3FN", "Yzd", "uCi", "Hv7", "dlz", "5mB", "0T3", "vZO", "Kpq", "dee", "jXT", "a3q", "biy", "awf", "2Sk", "bbh", "eiY", "2sy", "wB2", "lpe", "dQu", "JI4", "SjU", "8h1", "enK", "WAJ", "QgV", "eep", "kJp", "j8L", "avz", "IYW", "dR1", "ZUy", "RP5", "R1H", "RhY", "Ut2", "Muc", "d4Z", "bz8", "4vO", "mfU", "gq4", "DgE", "FpO", "SJw", "DfQ", "zUv", "lbm", "zte", "OLh", "Dkh", "LCA", "8Qb", "vKj", "u8c", "oqA", "qAY", "gOk", "E9w", "7e8", "fdh", "DX3", "XCj", "yuI", "9R2", "3i7", "lwZ", "MDX", "iCu", "hjx", "inp", "W2q", "qIT", "99T", "bI0", "sBq", "tB3", "81k", "wNZ", "F0V", "UQn", "cSI", "BET", "qyS", "NiN", "Ftp", "Zd4", "312", "llu", "Kzv", "UJe", "eIc", "Skz", "Py1", "Va4", "480", "XAb", "KVH", "hZh", "6jh", "QHt", "1xK", "i5c", "Yew", "Q5K", "Nje", "Iqd", "pID", "xMx", "DjN", "4GH", "g7J", "A2B", "g5X", "L8J", "8vL", "Xfm", "HDX", "wOu", "Q1J", "gRH", "6Es", "NGW", "4lf", "g2d", "Nzy", "cuc", "Q7l", "JQq", "IKZ", "RD2", "Nsy", "T4a", "Wt8", "Lm0", "030", "uLY", "Z96", "MER", "JRe", "0nj", "Zkn", "zMG", "qdI", "0Xs", "en1", "kSI", "Lnm", "bsn", "KRA", "oP3", "boP", "BeV", "OA7", "mD9", "6lB", "ElT", "SaB", "nOd", "jMT", "VLG", "pMd", "voV", "wQW", "yhl", "XVo", "edA", "TNb", "GO2", "QhG", "lLb", "JDE", "Apf", "fnA", "GMi", "0Rd", "vq7", "Yo7", "eRq", "KPL", "8Kz", "h84", "h6v", "Meq", "7KN", "6RT", "kuM", "CS5", "h7m", "Kyb", "a6i", "Jq2", "ePe", "1yj", "5nz", "4f8", "9hj", "mY2", "RFZ", "9qf", "hQy", "ZjH", "bie", "fu3", "iAe", "6Wf", "ePb", "LH8", "FZR", "dYc", "woE", "Ivh", "Jzx", "Jc9", "f3j", "pTB", "0sY", "eea", "1xw", "okX", "xTJ", "kYz", "9dP", "9WZ", "qQE", "5ys", "jx3", "avx", "AjE", "VT9", "uLy", "HOL", "dAx", "4KM", "K6L", "u1i", "89M", "iSb", "q6l", "9PR", "Xgp", "u4V", "7iR", "Y3W", "RMR", "0Fu", "j4K", "WZ8", "TFv", "n76", "PUL", "WCv", "kvQ", "vmx", "qGS", "SHS", "vxn", "max", "0Xo", "FU2", "WU9", "pJk", "jGK", "F2j", "Z3W", "sFX", "Q3R", "63v", "Swx", "kpM", "j6t", "A4e", "9MO", "Set", "zbx", "Akx", "WzD", "R1l", "zuX", "cmT", "pqt", "YES", "VkA", "9t2", "eh8", "POZ", "JAE", "CWf", "iQV", "4id", "q0d", "YQP", "9hu", "ZW7", "vOC", "tsz", "eUN", "445", "ql9", "jeD", "U0z", "ieH", "e5e", "Kwf", "1Ge", "AE8", "FDt", "kEi", "t7N", "fJs", "zGh", "C5C", "WU8", "e4o", "YQY", "Pj6", "RJu", "tF6", "hjG", "dcE", "Ion", "EAk", "AOI", "9QV", "Ge7", "m7Z", "0YT", "sQL", "axZ", "A8w", "A75", "05N", "1xb", "OS9", "NnI", "4wS", "3Iw", "II4", "lkF", "S9H", "GU0", "AXq", "Scb", "U0L", "Khe", "vYA", "NUW", "KPB", "xi7", "2JU", "s0V", "9Qc", "0HR", "pVt", "UVd", "e63", "Zxa", "oaL", "eJg", "e87", "2mh", "L4Y", "BLA", "CMD", "THL", "o2E", "VBZ", "X3S", "8XS", "bos", "5OV", "a1A", "7h9", "5YW", "c1c", "2Ab", "Gdg", "meR", "vaJ", "sj2", "ZTI", "WUE", "QzC", "YK7", "sWz", "i2a", "1wu", "e9D", "hTM", "w7j", "yVV", "T2w", "ll4", "wJH", "JPE", "VfT", "Mju", "Epj", "2wK", "XO5", "cQU", "eZG", "8dH", "H9u", "tg2", "pyt", "yBv", "HRf", "T8K", "o1M", "hZM", "ktZ", "YNV", "4ag", "POF", "xRX", "d60", "wHq", "WTK", "J8P", "ya6", "HQh", "ZiX", "h3w", "UCD", "WsT", "KUz", "fK4", "2kO", "zzi", "bQw", "X67", "M8j", "eqS", "IGi", "9Go", "3xc", "IcE", "h5d", "Vcx", "jse", "WgE", "8B0", "1tB", "I86", "IpQ", "9kH", "OUN", "AqW", "NJN", "po6", "12U", "Dgk", "edO", "wpX", "mRD", "58O", "qTy", "Cpf", "wSo", "pkD", "9lm", "kGk", "GjM", "jCd", "hLC", "nRm", "5jR", "mF4", "2eF", "MST", "UjU", "6xl", "G21", "7h5", "W9e", "eJM", "UzY", "n2s", "kII", "CZ5", "vIj", "eec", "qOv", "gSq", "2ya", "RlK", "bpJ", "HIL", "VPV", "Tlo", "zXR", "GOu", "mHg", "Wfv", "wXA", "Bbq", "wY7", "6Xq", "uf8", "TDe", "QDS", "zje", "ikw", "9mU", "GpE", "xuD", "eQy", "AvQ", "G7X", "QB3", "keg", "mam", "4nD", "KvI", "K20", "0ae", "nAs", "w76", "UVY", "zVW", "Twn", "0lS", "CbB", "ndp", "08R", "BVf", "geQ", "PMs", "6gn", "S8w", "JYm", "YTL", "uTk", "I5Y", "Ka4", "zpk", "8Gp", "tTB", "yPh", "ogn", "eHj", "Lx7", "alz", "c5Y", "Hly", "ls4", "kR5", "jCp", "5pT", "GbA", "LSn", "3s3", "vve", "4Jw", "A47", "Gvx", "T9n", "yUu", "que", "XtG", "Q0c", "8k3", "9uF", "MZi", "Pu0", "e4J", "ZvQ", "qOo", "ie1", "Mnn", "gKY", "yeS", "kzk", "Fdy", "06c", "CNx", "fw4", "2vV", "lM3", "eWo", "pKw", "bbC", "k5T", "7zv", "UZx", "BTv", "Dvn", "LfD", "esK", "sYT", "Qgb", "8hB", "vJq", "97V", "Unq", "OCP", "T9R", "Yov", "2TK", "wqx", "pCZ", "yha", "IKR", "fAp", "z2P", "Sat", "ZMC", "4ll", "Acz", "sDt", "K0V", "GKP", "WX6", "9wY", "Vha", "SS1", "82l", "vvg", "fVK", "TLe", "QxS", "E7O", "Xof", "sba", "EiY", "kEm", "nIx", "3Ra", "cWb", "lIs", "wxm", "AoZ", "zvc", "UnI", "JsH", "AOp", "mJ2", "0SQ", "fze", "8kc", "I2U", "uZd", "ZVv", "Gel", "esw", "idv", "5zv", "6MF", "SHD", "QGi", "GUP", "R7i", "neS", "3ih", "fzO", "WWz", "Dmx", "ucc", "pnj", "1bV", "X24", "7og", "xga", "HdO", "wVU", "R7H", "DPV", "Pcz", "SDY", "xfD", "hG1", "GU4", "miZ", "JuZ", "eeW", "MTa", "OVo", "SHQ", "Qui", "m4X", "4SO", "jlf", "ZSp", "SKb", "pcS", "ZSh", "AJB", "VI2", "gSZ", "Di4", "uev", "EZu", "kPm", "hn3", "spN", "ziN", "gVN", "MB7", "Ebl", "j5w", "Ety", "DkT", "z0S", "D4Y", "2EE", "OJF", "ekj", "Ibi", "Gu1", "2bt", "smM", "Qsz", "6nB", "TfG", "7hX", "Oi7", "wGW", "Po6", "a8h", "HeR", "x0U", "KEj", "8de", "mtH", "aeM", "PiM", "NmF", "BuS", "UgZ", "wiR", "tL8", "qDi", "uy0", "ef1", "aXT", "bYy", "cLs", "fhP", "Hh5", "dRP", "xg7", "HB8", "IHR", "L20", "ywi", "Ndi", "8Sp", "jNP", "DGT", "FVy", "2Rn", "IWJ", "8Gc", "57M", "x1Q", "xoy", "9W7", "RUb", "WHA", "bDj", "KPb", "fOy", "5Cn", "vGe", "1Q4", "vy4", "sd6", "Ts5", "WcH", "MSe", "Yzu", "lCS", "0tc", "DXz", "mpD", "jLj", "kWU", "BxS", "Y1f", "HDs", "15U", "y25", "BOS", "tqK", "ORH", "gPt", "nFd", "sbM", "5f8", "Otf", "HtP", "Nuw", "ebD", "m1T", "Z0g", "Y14", "YdX", "IJB", "U8J", "WGE", "ALG", "Kc4", "ILW", "lce", "C9Y", "1dX", "Hup", "CsX", "ADI", "ZP4", "CkW", "BsO", "DCm", "RVV", "wsE", "OMk", "kT3", "Xbo", "QJ9", "dJp", "eXX", "JEe", "ZdA", "aTj", "15c", "B0Q", "bmP", "u97", "lDC", "IGm", "Rt5", "06u", "3Z4", "TL2", "4fP", "VUy", "EnP", "CpJ", "MwA", "7iH", "23L", "TH4", "ocO", "46e", "bq9", "cYG", "GJG", "vad", "QYf", "APB", "PEU", "V89", "T2l", "ZTA", "l6R", "RJG", "1Xe", "EmK", "moP", "Ple", "zTq", "h49", "9Wx", "uqR", "wIA", "Kay", "tee", "27Y", "Bqm", "0vR", "iUM", "Q1R", "lpF", "f2f", "Eao", "kjT", "845", "ZOo", "hiQ", "cHo", "UOe", "MBu", "6Uy", "Gkx", "6Cj", "nMn", "WhC", "Yag", "4ea", "aD6", "qXE", "BFR", "eyl", "v9F", "bDQ", "v9A", "WE1", "PBj", "Pgn", "4yw", "mEF", "Ull", "hbO", "dpw", "7Jo", "8O0", "FEt", "yyp", "9XE", "Dn4", "6xM", "1VH", "a_d", "2_v", "3_5", "s_b", "l_l", "p_p"};

    /**
     * Returns one digit per recognized group, or an empty string when the input is empty, shorter
     * than three characters, or not a multiple of three long. Groups not found in the table add
     * nothing, so the result can be shorter than length / 3 with no signal, and a null token
     * throws NullPointerException at token.length().
     */
    public static String decode(String token) {
        String txt = "";
        if (token.length()>=3 && token.length()%3==0) {
            ArrayList<String> tmp = new ArrayList();

            // stk collects the current group; a character that arrives while stk already holds
            // three flushes it first. For "abcdef", indices 0 to 2 build "abc", index 3 pushes
            // "abc" and starts "d", and indices 4 and 5 complete "def".
            String stk = "";
            for (int n = 0; n<token.length(); n++) {
                if (stk.length()<3) {
                    stk = stk + String.valueOf(token.charAt(n));
                } else {
                    tmp.add(stk);
                    stk = String.valueOf(token.charAt(n));
                }
            }
            // The loop never flushes its last group; since the length is a multiple of three, it
            // always holds exactly three characters here and is always added.
            if (stk.length()==3) {
                tmp.add(stk);
            }

            // Each group adds one digit; tokens found at indices 37 and 420 give "70".
            for (int i = 0; i < tmp.size(); i++) {
                txt = txt + indexToDigit(tmp.get(i));
            }
        }
        return txt;
    }

    /**
     * Each character must be a decimal digit; a character such as 'a' makes Integer.parseInt throw
     * NumberFormatException and nothing is returned. Output is three times the input length, so
     * "42" becomes six characters, and empty input returns an empty string.
     */
    public static String encode(String str) {
        String txt = "";

        for (int i = 0; i < str.length(); i++) {
            txt = txt + randomToken(Integer.parseInt(String.valueOf(str.charAt(i))));
        }

        return txt;
    }

    /**
     * The index rand*10 + digit always ends in the requested digit: digit 7 with rand 42 gives
     * index 427, and 427 % 10 is 7, so decode recovers it. rand 99 with digit 9 reaches index 999,
     * so the table must hold at least 1000 entries.
     */
    private static String randomToken(int digit) {
        // A fresh Random on each call, so each digit's slot is chosen independently of the others.
        int rand = new Random().nextInt(100);
        return tokens[(rand*10)+digit];
    }

    /**
     * A case-sensitive linear scan returns the digit of the first matching position, so if a
     * string occurred twice only the earlier index would count. It returns an empty string when
     * nothing matches, which decode appends as nothing.
     */
    private static String indexToDigit(String token) {
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals(token)) {
                return String.valueOf(i%10);
            }
        }
        return "";
    }

}
