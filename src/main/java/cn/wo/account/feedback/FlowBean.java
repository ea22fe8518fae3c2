/*
 * Holds a name and a nullable checked flag. FeedbackAdapter uses only the name, copying each
 * item's label in and reading it back.
 */
package cn.wo.account.feedback;

public class FlowBean{
    String name;
    /**
     * A Boolean object, so it stays null until setChecked is called; toString() then prints
     * isChecked=null.
     */
    Boolean checked;



    public  String getName() {
        return name;
    }


    public Boolean getChecked() {
        return checked;
    }

    @Override
    public String toString() {
        return "flowBean{" +
                "name='" + name + '\'' +
                ", isChecked=" + checked +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setChecked(Boolean aBoolean) {
        checked = aBoolean;
    }
}
