/*
 * Tracks a three-slot window of left, center and right indices over a list of listSize items, and
 * how far it has moved each way. incrementPositions and decrementPositions shift all three indices
 * by one and move the two swipe counters in opposite directions. Neither checks the max limits, so
 * callers must compare the counters with getMaxLeftSwipe and getMaxRightSwipe before shifting.
 */
package com.evterio.helpermodels;

public class HorizontalSliderComponent {
	
	private int centerPositionIndex;
	private int leftPositionIndex;
	private int rightPositionIndex;
	
	private int leftSwipeCounter;
	private int rightSwipeCounter;
	
	private int maxLeftSwipe;
	private int maxRightSwipe;
	
	private int listSize;
	
	/**
	 * Centers on list_size/2. For 5 items this gives center 2, left 1, right 3 and both limits 2;
	 * for 4 items it gives center 2, left limit 1 and right limit 2. With one item, left is -1 and
	 * right equals list_size.
	 */
	public HorizontalSliderComponent(int list_size){
		listSize = list_size;
		centerPositionIndex = list_size/2;
		leftPositionIndex = centerPositionIndex-1;
		rightPositionIndex = centerPositionIndex+1;
		
		leftSwipeCounter = 0;
		rightSwipeCounter = 0;
		
		// an even item count leaves one item less on the left of the center
		if(list_size%2 ==0){
			maxLeftSwipe = centerPositionIndex-1;
			maxRightSwipe = centerPositionIndex;
		}else{
			maxLeftSwipe = centerPositionIndex;
			maxRightSwipe = centerPositionIndex;
		}
	}
	
	/**
	 * Limits follow the items left on each side of the index: in a list of 5, index 3 gives 1 and 3.
	 * Both counters restart at 0.
	 */
	public void setSelectedIndex(int selectedIndex){
		centerPositionIndex = selectedIndex;
		leftPositionIndex = centerPositionIndex-1;
		rightPositionIndex = centerPositionIndex+1;
		leftSwipeCounter = 0;
		rightSwipeCounter = 0;
		
		maxLeftSwipe = listSize-1-centerPositionIndex;
		maxRightSwipe = centerPositionIndex;
	}
	
	public int getLeftPositionIndex(){
		return leftPositionIndex;
	}
	
	public int getCenterPositionIndex(){
		return centerPositionIndex;
	}

	public int getRightPositionIndex() {
		return rightPositionIndex;
	}

	public int getLeftSwipeCounter() {
		return leftSwipeCounter;
	}

	public int getRightSwipeCounter() {
		return rightSwipeCounter;
	}

	public int getMaxLeftSwipe() {
		return maxLeftSwipe;
	}

	public void setMaxLeftSwipe(int maxLeftSwipe) {
		this.maxLeftSwipe = maxLeftSwipe;
	}

	public int getMaxRightSwipe() {
		return maxRightSwipe;
	}

	public void setMaxRightSwipe(int maxRightSwipe) {
		this.maxRightSwipe = maxRightSwipe;
	}

	/**
	 * Moves the window one step toward higher indices. leftSwipeCounter rises and
	 * rightSwipeCounter falls, so their sum stays 0, as it was after construction or
	 * setSelectedIndex.
	 */
	public void incrementPositions(){
		leftPositionIndex++;
		centerPositionIndex++;
		rightPositionIndex++;
		leftSwipeCounter++;
		rightSwipeCounter--;
	}
	
	/**
	 * Mirror of incrementPositions, one step toward lower indices.
	 */
	public void decrementPositions(){
		leftPositionIndex--;
		centerPositionIndex--;
		rightPositionIndex--;
		
		rightSwipeCounter++;
		leftSwipeCounter--;
	}
}
