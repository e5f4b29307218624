/*
 * Stores one word pair, an English form and an Arabic form under a key, as a row of the
 * ActiveAndroid "Word" table. Each annotated field maps to the column of the same name, and the
 * inherited Model supplies persistence.
 */
package com.fenrevan.android.mename.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Word")
public class Word extends Model {

	  	@Column(name="key")
	    private String key;
	  	@Column(name="enWord")
	    private String enWord;
	  	@Column(name="arWord")
	    private String arWord;

	    /**
	     * ActiveAndroid creates instances through this no-argument constructor when it loads rows.
	     */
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
