package ixbetra.michael.alan.com.remembermypassword.adapter;

public interface  GroupActionListener {

    public void onAddClick(int i);
    public void onEditClick(int i);

}
