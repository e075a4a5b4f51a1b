/*
 * Base for an extra table operation: a table name plus optional content that owns a key name and
 * value. The key accessors delegate to that content. Without content they fall back to 0, to an
 * empty name, or do nothing.
 */
package fr.zalritia.core.model.extras;

public abstract class LMBExtra {
    public String table;
    public LMBExtraContent content;

    public LMBExtra(String table, LMBExtraContent content) {
        this.table = table;
        this.content = content;
    }

    public boolean hasLMBExtraContent() {
        return this.content != null;
    }

    public void setKeyValue(long keyvalue){
        if(this.content != null){
            this.content.setKeyValue(keyvalue);
        }
    }

    public long getKeyValue(){
        return this.content != null ? this.content.getKeyValue() : 0;
    }

    public String getKeyName(){
        return this.content != null ? this.content.getKeyName() : "";
    }
}
