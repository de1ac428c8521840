package rm.com.audiowave;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int animateExpansion = 2130903084;
        public static final int chunkHeight = 2130903133;
        public static final int chunkRadius = 2130903134;
        public static final int chunkSpacing = 2130903135;
        public static final int chunkWidth = 2130903136;
        public static final int minChunkHeight = 2130903335;
        public static final int progress = 2130903359;
        public static final int touchable = 2130903462;
        public static final int waveColor = 2130903481;
        private attr() {
        }
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AudioWaveView = new int[]{R.attr.animateExpansion, R.attr.chunkHeight,
                R.attr.chunkRadius, R.attr.chunkSpacing, R.attr.chunkWidth, R.attr.minChunkHeight,
                R.attr.progress,
                R.attr.touchable, R.attr.waveColor};
        public static final int AudioWaveView_waveColor = 8;
        public static final int AudioWaveView_minChunkHeight = 5;
        public static final int AudioWaveView_chunkWidth = 4;
        public static final int AudioWaveView_chunkSpacing = 3;
        public static final int AudioWaveView_chunkRadius = 2;
        public static final int AudioWaveView_chunkHeight = 1;
        public static final int AudioWaveView_touchable = 7;
        public static final int AudioWaveView_animateExpansion = 0;
        public static final int AudioWaveView_progress = 6;
    }
}
