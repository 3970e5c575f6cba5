package com.dalroza.zasovin.widget;

public final class R {
    public static final class attr {
        public static final int confettiType=0x7f010079;
        public static final int confettiIcon=0x7f01007b;
        public static final int confettiElevation=0x7f01007a;
        public static final int confettiLift=0x7f01007c;
        public static final int confettiColor=0x7f010078;
        public static final int confettiLiftHeight=0x7f01007d;
        public static final int progressColor=0x7f0100b9;
        public static final int currentValue=0x7f0100b8;
        public static final int restColor=0x7f0100ba;
        public static final int maxValue=0x7f0100b7;
        public static final int switchType=0x7f0100d3;
        public static final int backgroundColor=0x7f0100d4;
        public static final int switchColor=0x7f0100d5;
        public static final int switchChecked=0x7f0100d6;
        public static final int switchEnabled=0x7f0100d7;
    }
    public static final class id {
        public static final int mini=0x7f0f002f;
        public static final int normal=0x7f0f0014;
        public static final int horizontal = 0x7f0f003b;
        public static final int vertical = 0x7f0f003c;
    }


    public static final class color {

        public static final int vadim_floating_action_button_main = 0x7f0e0079;

        public static final int vadim_floating_action_button_default = 0x7f0e0078;

        public static final int vadim_floating_action_button_shadow = 0x7f0e007a;
    }


    public static final class styleable {
        public static final int[] ConfettiActionButton = {
            0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 
            0x7f01007c, 0x7f01007d
        };
        public static final int ConfettiActionButton_confettiColor = 0;
        public static final int ConfettiActionButton_confettiElevation = 2;
        public static final int ConfettiActionButton_confettiIcon = 3;
        public static final int ConfettiActionButton_confettiLift = 4;
        public static final int ConfettiActionButton_confettiLiftHeight = 5;
        public static final int ConfettiActionButton_confettiType = 1;
        public static final int[] ProgressBar = {
            0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba
        };
        public static final int ProgressBar_currentValue = 1;
        public static final int ProgressBar_maxValue = 0;
        public static final int ProgressBar_progressColor = 2;
        public static final int ProgressBar_restColor = 3;
        public static final int[] Switch = {
            0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6, 
            0x7f0100d7
        };
        public static final int Switch_backgroundColor = 1;
        public static final int Switch_switchChecked = 3;
        public static final int Switch_switchColor = 2;
        public static final int Switch_switchEnabled = 4;
        public static final int Switch_switchType = 0;
    }
}
