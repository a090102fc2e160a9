/*
 * Maps readable language names such as "English" to short Language constants and back, and hands
 * out a fixed array of languages plus a Type held by each instance. parse and getName are two
 * hand-written switches that mirror each other, so adding or renaming a language means editing the
 * enum, both switches and SUPPORTED_LANGUAGES together. There is no instance state apart from
 * mType, and the only shared data is the static array returned by getSupportedLanguages.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.textrecognizer;

/**
 * Groups the language lookup helpers with a per-instance Type; all language members are static, so
 * they need no instance.
 */
public class TextRecognizer {
    /**
     * The two modes an instance can report through getType; the constant names are used as they
     * stand.
     */
    public enum Type {
        LOCAL,
        COULD,
    }

    /**
     * The constants and the names in parse and getName correspond one to one: for each constant x,
     * parse(getName(x)) returns x, and for each name s accepted by parse, getName(parse(s))
     * returns s.
     */
    public enum Language {
        VI, EN, AF, SQ, AR, HY, BE, BN, BG, CA, ZH, HR, CS, DA, NL, ET, FIL, FI, FR, DE, EL, GU, IW, HI, HU, IS, ID, IT, JA, KN, KM, KO, LO, LV, LT, MK, MS, ML, MR, NE, NO, FA, PL, PT, PA, RO, RU, SR, SK, SL, ES, SV, TE, TA, TH, TR, UK, YI;

        // Returns null for names that are not recognized.
        public static Language parse(String languageName) {
            // Matching uses String.equals, so it is exact and case-sensitive: "English" gives EN,
            // but "english" or " English" falls through to the null return. A null argument throws
            // NullPointerException, because a string switch calls hashCode on its argument before
            // comparing.
            switch (languageName) {
                case "Vietnamese":
                    return VI;
                case "English":
                    return EN;
                case "Afrikaans":
                    return AF;
                case "Albanian":
                    return SQ;
                case "Arabic":
                    return AR;
                case "Armenian":
                    return HY;
                case "Belorussian":
                    return BE;
                case "Bengali":
                    return BN;
                case "Bulgarian":
                    return BG;
                case "Catalan":
                    return CA;
                case "Chinese":
                    return ZH;
                case "Croatian":
                    return HR;
                case "Czech":
                    return CS;
                case "Danish":
                    return DA;
                case "Dutch":
                    return NL;
                case "Estonian":
                    return ET;
                case "Filipino":
                    return FIL;
                case "Finnish":
                    return FI;
                case "French":
                    return FR;
                case "German":
                    return DE;
                case "Greek":
                    return EL;
                case "Gujarati":
                    return GU;
                case "Hebrew":
                    return IW;
                case "Hindi":
                    return HI;
                case "Hungarian":
                    return HU;
                case "Icelandic":
                    return IS;
                case "Indonesian":
                    return ID;
                case "Italian":
                    return IT;
                case "Japanese":
                    return JA;
                case "Kannada":
                    return KN;
                case "Khmer":
                    return KM;
                case "Korean":
                    return KO;
                case "Lao":
                    return LO;
                case "Latvian":
                    return LV;
                case "Lithuanian":
                    return LT;
                case "Macedonian":
                    return MK;
                case "Malay":
                    return MS;
                case "Malayalam":
                    return ML;
                case "Marathi":
                    return MR;
                case "Nepali":
                    return NE;
                case "Norwegian":
                    return NO;
                case "Persian":
                    return FA;
                case "Polish":
                    return PL;
                case "Portuguese":
                    return PT;
                case "Punjabi":
                    return PA;
                case "Romanian":
                    return RO;
                case "Russian":
                    return RU;
                case "Serbian":
                    return SR;
                case "Slovak":
                    return SK;
                case "Slovenian":
                    return SL;
                case "Spanish":
                    return ES;
                case "Swedish":
                    return SV;
                case "Telugu":
                    return TE;
                case "Tamil":
                    return TA;
                case "Thai":
                    return TH;
                case "Turkish":
                    return TR;
                case "Ukrainian":
                    return UK;
                case "Yiddish":
                    return YI;
            }
            // Reached for any string without a case above, so callers must check for null before
            // using the result, for example before passing it to getName.
            return null;
        }

        /**
         * Inverse of parse: returns the same readable name that parse accepts for the constant,
         * such as "Hebrew" for IW, so a name produced here can be stored and later turned back
         * into its constant.
         */
        public static String getName(Language language) {
            // A null language throws NullPointerException here, because an enum switch reads the
            // constant's ordinal first.
            switch (language) {
                case VI:
                    return "Vietnamese";
                case EN:
                    return "English";
                case AF:
                    return "Afrikaans";
                case SQ:
                    return "Albanian";
                case AR:
                    return "Arabic";
                case HY:
                    return "Armenian";
                case BE:
                    return "Belorussian";
                case BN:
                    return "Bengali";
                case BG:
                    return "Bulgarian";
                case CA:
                    return "Catalan";
                case ZH:
                    return "Chinese";
                case HR:
                    return "Croatian";
                case CS:
                    return "Czech";
                case DA:
                    return "Danish";
                case NL:
                    return "Dutch";
                case ET:
                    return "Estonian";
                case FIL:
                    return "Filipino";
                case FI:
                    return "Finnish";
                case FR:
                    return "French";
                case DE:
                    return "German";
                case EL:
                    return "Greek";
                case GU:
                    return "Gujarati";
                case IW:
                    return "Hebrew";
                case HI:
                    return "Hindi";
                case HU:
                    return "Hungarian";
                case IS:
                    return "Icelandic";
                case ID:
                    return "Indonesian";
                case IT:
                    return "Italian";
                case JA:
                    return "Japanese";
                case KN:
                    return "Kannada";
                case KM:
                    return "Khmer";
                case KO:
                    return "Korean";
                case LO:
                    return "Lao";
                case LV:
                    return "Latvian";
                case LT:
                    return "Lithuanian";
                case MK:
                    return "Macedonian";
                case MS:
                    return "Malay";
                case ML:
                    return "Malayalam";
                case MR:
                    return "Marathi";
                case NE:
                    return "Nepali";
                case NO:
                    return "Norwegian";
                case FA:
                    return "Persian";
                case PL:
                    return "Polish";
                case PT:
                    return "Portuguese";
                case PA:
                    return "Punjabi";
                case RO:
                    return "Romanian";
                case RU:
                    return "Russian";
                case SR:
                    return "Serbian";
                case SK:
                    return "Slovak";
                case SL:
                    return "Slovenian";
                case ES:
                    return "Spanish";
                case SV:
                    return "Swedish";
                case TE:
                    return "Telugu";
                case TA:
                    return "Tamil";
                case TH:
                    return "Thai";
                case TR:
                    return "Turkish";
                case UK:
                    return "Ukrainian";
                case YI:
                    return "Yiddish";
            }
            // Only reached by a constant that has no case above; each current constant has one, so
            // this returns an empty string only if a constant is added to the enum without a
            // matching case.
            return "";
        }
    }

    /**
     * Holds the same constants in the same order as the enum declaration, so it matches
     * Language.values() today, but it is a separate list: a new constant is not offered here until
     * it is also added to this array.
     */
    private static final Language[] SUPPORTED_LANGUAGES = new Language[]{
            Language.VI,
            Language.EN,
            Language.AF,
            Language.SQ,
            Language.AR,
            Language.HY,
            Language.BE,
            Language.BN,
            Language.BG,
            Language.CA,
            Language.ZH,
            Language.HR,
            Language.CS,
            Language.DA,
            Language.NL,
            Language.ET,
            Language.FIL,
            Language.FI,
            Language.FR,
            Language.DE,
            Language.EL,
            Language.GU,
            Language.IW,
            Language.HI,
            Language.HU,
            Language.IS,
            Language.ID,
            Language.IT,
            Language.JA,
            Language.KN,
            Language.KM,
            Language.KO,
            Language.LO,
            Language.LV,
            Language.LT,
            Language.MK,
            Language.MS,
            Language.ML,
            Language.MR,
            Language.NE,
            Language.NO,
            Language.FA,
            Language.PL,
            Language.PT,
            Language.PA,
            Language.RO,
            Language.RU,
            Language.SR,
            Language.SK,
            Language.SL,
            Language.ES,
            Language.SV,
            Language.TE,
            Language.TA,
            Language.TH,
            Language.TR,
            Language.UK,
            Language.YI,
    };

    /**
     * Returns the shared static array itself, not a copy, so any element a caller replaces is seen
     * by every later caller of this method; the order is the order in which the array is declared.
     */
    public static Language[] getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    private Type mType;

    /**
     * Returns whichever Type value this instance holds in mType.
     */
    public Type getType() {
        return mType;
    }

}
