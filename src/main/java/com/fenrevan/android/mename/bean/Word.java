package com.fenrevan.android.mename.bean;

import app.context.e_2;

import d2.a_2;
import d2.b_2;

/**
 * One entry holding English and Arabic text under a key. The annotation names are fixed strings,
 * so renaming a Java field does not change "key", "enWord" or "arWord".
 */
@b_2(name = "Word")
public class Word extends e_2 {

	  	@a_2(name="key")
	    private String key;
	  	@a_2(name="enWord")
	    private String enWord;
	  	@a_2(name="arWord")
	    private String arWord;

	    public Word() {
	    }

	    public Word(String key, String enWord, String arWord) {
	      super();
	      this.key = key;
	      this.enWord = enWord;
	      this.arWord = arWord;
	    }

	    public String getArWord() {
			return arWord;
		}

		public String getEnWord() {
			return enWord;
		}


		public String getKey() {
			return key;
		}

		public void setArWord(String arWord) {
			this.arWord = arWord;
		}

		public void setEnWord(String enWord) {
			this.enWord = enWord;
		}

		public void setKey(String key) {
			this.key = key;
		}

	    @Override
	    public String toString() {
	      return "Word{" +
	          "key='" + key + '\'' +
	          ", enWord='" + enWord + '\'' +
	          ", arWord='" + arWord + '\'' +
	          '}';
	    }
}
