package com.fensavel.utils.callbacks;

/**
 * Object predicate provides an interface for implemetors to
 * manage equality relationships on arbitrary objects for
 * comparisons. Simple interface supports straight equality but
 * also could provide 'closeness' or 'tolerance' relationships.
 */
public interface EqualityPredicate
{
  /**
   * Determines whether one object 'matches' the other.
   * Note that testing for null objects is also bound up here.
   * In some cases, one object may 'match' a null object for
   * specific implementations.
   * @param object1 First test object
   * @param object2 Second test object
   * @return True if considered to match, else false
   */
  public boolean matches(Object object1, Object object2);

}
