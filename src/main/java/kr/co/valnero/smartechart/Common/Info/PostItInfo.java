/*
 * Holds one note's sequence, date text and body, plus an expanded flag that check flips on each
 * call.
 */
package kr.co.valnero.smartechart.Common.Info;

public class PostItInfo{
  private String seq;
  private String postItDate;
  private String postIt;
  
  private boolean expanded;
  
  public boolean isExpanded(){
	  return expanded;
  }
  public void check(){
	  this.expanded = !expanded;
  }
    
  public String getSeq(){
	  return seq;
  }
  public void setSeq(String seq){
	  this.seq = seq;
  }
  public String getPostItDate(){
	  return this.postItDate;
  }
  
  // "yyyy-M-d" -> "yyyyMMdd"; other formats are returned unchanged
  public String getPostItDateShortString(){
		String str = this.postItDate;
		// A default-constructed note holds "", which splits into a single part and so comes back
		// as "". A null date makes split throw NullPointerException.
		String[] ar = str.split("-");
		if(ar.length == 3){
			if(ar[1].length()==1)
				ar[1] = "0"+ar[1]; 
			if(ar[2].length()==1)
				ar[2] = "0"+ar[2]; 
			str = ar[0]+ar[1]+ar[2];
		}
		return str;
	}
  
  public void setPostItDate(String postItDate){
	  this.postItDate = postItDate;
  }
  public String getPostIt(){
	  return postIt;
  }
  public void setPostIt(String postIt){
	  this.postIt = postIt;
  }
  
  private void initialize(){
	  this.postItDate = "";
	  this.postIt = "";
	  this.expanded = false;
  }
  
  public PostItInfo(){
	  initialize();
  }
  
  /**
   * Copies only the three strings. expanded is not copied and keeps Java's default of false,
   * because initialize is not called here.
   */
  public PostItInfo(PostItInfo item){
	  setPostIt(item.getPostIt());
	  setPostItDate(item.getPostItDate());
	  setSeq(item.getSeq());	  
  }
}
