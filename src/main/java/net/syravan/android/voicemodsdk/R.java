package net.syravan.android.voicemodsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int voiceicon_2x1 = 2131099866;
        public static final int voiceicon_8bits = 2131099867;
        public static final int voiceicon_adult_to_children = 2131099868;
        public static final int voiceicon_alien = 2131099869;
        public static final int voiceicon_android = 2131099870;
        public static final int voiceicon_aphonic = 2131099871;
        public static final int voiceicon_baby = 2131099872;
        public static final int voiceicon_birthday_beach = 2131099873;
        public static final int voiceicon_birthday_capella = 2131099874;
        public static final int voiceicon_birthday_reggae = 2131099875;
        public static final int voiceicon_birthday_rock = 2131099876;
        public static final int voiceicon_bot = 2131099877;
        public static final int voiceicon_cathedral = 2131099878;
        public static final int voiceicon_cave = 2131099879;
        public static final int voiceicon_central = 2131099880;
        public static final int voiceicon_children_to_adult = 2131099881;
        public static final int voiceicon_chipmunk = 2131099882;
        public static final int voiceicon_cop_chase = 2131099883;
        public static final int voiceicon_cop_radio = 2131099884;
        public static final int voiceicon_cop_walkie_talkie = 2131099885;
        public static final int voiceicon_crazy = 2131099886;
        public static final int voiceicon_cs_ct = 2131099887;
        public static final int voiceicon_cs_t = 2131099888;
        public static final int voiceicon_dark = 2131099889;
        public static final int voiceicon_dark_angel = 2131099890;
        public static final int voiceicon_deep = 2131099891;
        public static final int voiceicon_dron = 2131099892;
        public static final int voiceicon_echo = 2131099893;
        public static final int voiceicon_engine = 2131099894;
        public static final int voiceicon_evil = 2131099895;
        public static final int voiceicon_fan = 2131099896;
        public static final int voiceicon_fear = 2131099897;
        public static final int voiceicon_franky = 2131099898;
        public static final int voiceicon_ghost = 2131099899;
        public static final int voiceicon_hamsters = 2131099900;
        public static final int voiceicon_harmony = 2131099901;
        public static final int voiceicon_helio = 2131099902;
        public static final int voiceicon_hurry_up = 2131099903;
        public static final int voiceicon_kong = 2131099904;
        public static final int voiceicon_magic_chords = 2131099905;
        public static final int voiceicon_man_to_woman = 2131099906;
        public static final int voiceicon_man_to_woman_2 = 2131099907;
        public static final int voiceicon_nofx = 2131099908;
        public static final int voiceicon_octaver = 2131099909;
        public static final int voiceicon_ogre = 2131099910;
        public static final int voiceicon_party_time = 2131099911;
        public static final int voiceicon_possessed = 2131099912;
        public static final int voiceicon_robot = 2131099913;
        public static final int voiceicon_romantic_paris = 2131099914;
        public static final int voiceicon_romantic_ulala = 2131099915;
        public static final int voiceicon_ruby = 2131099916;
        public static final int voiceicon_santa = 2131099917;
        public static final int voiceicon_second_life = 2131099918;
        public static final int voiceicon_sleepyhead = 2131099919;
        public static final int voiceicon_spacemen = 2131099920;
        public static final int voiceicon_speech_jammer = 2131099921;
        public static final int voiceicon_speechifier = 2131099922;
        public static final int voiceicon_speechifier_ovation = 2131099923;
        public static final int voiceicon_speechifier_protest = 2131099924;
        public static final int voiceicon_spirit = 2131099925;
        public static final int voiceicon_storyteller_action = 2131099926;
        public static final int voiceicon_storyteller_drama = 2131099927;
        public static final int voiceicon_storyteller_happy = 2131099928;
        public static final int voiceicon_stranger = 2131099929;
        public static final int voiceicon_student_hall = 2131099930;
        public static final int voiceicon_student_playtime = 2131099931;
        public static final int voiceicon_sword = 2131099932;
        public static final int voiceicon_telephone = 2131099933;
        public static final int voiceicon_underwater = 2131099934;
        public static final int voiceicon_vibrato = 2131099935;
        public static final int voiceicon_voicetune = 2131099936;
        public static final int voiceicon_vr = 2131099937;
        public static final int voiceicon_wah_wah = 2131099938;
        public static final int voiceicon_woman_to_man = 2131099939;
        public static final int voiceicon_zombie = 2131099940;

        private drawable() {
        }
    }
}
