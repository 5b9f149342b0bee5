/*
 * Holds the settings shared by every save; only the Environment values live here, read through
 * getters, though code in the same package (the tests) writes the fields directly.
 */
package net.torrario.avg.sakuranoreply;

/**
 * 全セーブで共通の設定です。
 */
class GlobalData {
	public Environment environment = new Environment();

	/**
	 * 環境設定。速度は 0 (遅い) から 2 (速い) です。
	 */
	class Environment {
		/** false のときワイプは全て即時 */
		boolean effectMode = true;
		int messageSpeed = 1;
		int autoSpeed = 1;
		/** メッセージを送るとボイスを止める */
		boolean voiceCut = true;

		public boolean getEffectMode() {
			return effectMode;
		}

		public int getMessageSpeed() {
			return messageSpeed;
		}

		public int getAutoSpeed() {
			return autoSpeed;
		}

		public boolean getVoiceCut() {
			return voiceCut;
		}
	}
}
