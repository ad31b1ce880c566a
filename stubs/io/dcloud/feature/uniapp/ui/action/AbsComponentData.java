// Stand-in for the uni-app runtime's component data (a host program that no registry serves); the
// component only hands it on to its superclass.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
