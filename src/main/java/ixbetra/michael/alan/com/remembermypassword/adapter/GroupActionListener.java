/*
 * Receives a group row's delete and edit button clicks, with the group position.
 */
package ixbetra.michael.alan.com.remembermypassword.adapter;

public interface  GroupActionListener {

    public void onDeleteClick(int position);
    public void onEditClick(int position);

}
