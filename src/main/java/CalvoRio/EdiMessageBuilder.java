/*
 * Turns a DES template, read from the given text, into an EDI interchange tree. buildInterchange
 * sets the standard, version, release and id, then builds the root group. The root group becomes
 * an envelope segment, and each of its children goes through buildLoopGroup, which recurses into
 * the children of looping groups. Segment fields come from the template segment that has the same
 * name as the group, with simple and composite fields built separately. A single uniqueIds table
 * supplies every id, so repeated names still get distinct ids.
 */
package CalvoRio;

import java.util.Hashtable;
import java.util.Vector;

class EdiMessageBuilder extends EdiBuilderBase {
  /**
   * Shared by every id issued through this builder and never cleared, so a second buildInterchange
   * call on the same instance continues from the ids already taken.
   */
  private Hashtable uniqueIds = new Hashtable();

  public EdiInterchange buildInterchange(String des) throws ConfigException {
    DesTemplate desTemplate = DesTemplateReader.read(des);
    EdiInterchange interchange = new EdiInterchange();

    // Standard type 0 maps to X12 and 1 to EFACT. Any other value leaves the standard unset, and
    // the id below then starts with whatever getStandard returns.
    switch (desTemplate.getStandardType()) {
      case 0:
        interchange.setStandard("X12");
        break;
      case 1:
        interchange.setStandard("EFACT");
        break;
    }

    interchange.setVersion(desTemplate.getVersion());
    interchange.setRelease(desTemplate.getRelease());
    // The id joins standard, version and release with underscores, so it relies on the switch
    // above having set the standard.
    interchange.setId(interchange.getStandard() + "_" +
        interchange.getVersion() + "_" +
        interchange.getRelease());
    buildGroup(interchange, desTemplate, desTemplate.getRootGroup());
    return interchange;
  }

  private void buildGroup(EdiContainer group, DesTemplate desTemplate, DesGroup desGroup) {
    EdiSegment envelopeSegment = new EdiSegment();

    envelopeSegment.setId(EdiUtil.uniqueId(uniqueIds, desGroup.getName(), false));
    envelopeSegment.setSegmentName(desGroup.getName());
    envelopeSegment.setMinOccurs(desGroup.getMinOccurs());
    envelopeSegment.setMaxOccurs(desGroup.getMaxOccurs());

    DesSegment desSegment = desTemplate.findSegment(desGroup.getName());
    // A group with no template segment of the same name stops the whole build with an error.
    if (desSegment == null) {
      throw EdiUtil.error("Could not find segment " + desGroup.getName());
    }
    addFields(envelopeSegment, desSegment);

    // The envelope segment is added before any child group, so it comes first in the container.
    group.addChild(envelopeSegment);

    Vector childGroups = desGroup.getChildren();
    for (int I = 0; I < childGroups.size(); I++) {
      buildLoopGroup(group, desTemplate, (DesGroup) childGroups.get(I));
    }
  }

  private void buildLoopGroup(EdiContainer group, DesTemplate desTemplate, DesGroup desGroup) {
    EdiSegment groupSegment = new EdiSegment();

    groupSegment.setMinOccurs(desGroup.getMinOccurs());
    groupSegment.setMaxOccurs(desGroup.getMaxOccurs());
    groupSegment.setSegmentName(desGroup.getName());
    groupSegment.setId(EdiUtil.uniqueId(uniqueIds, desGroup.getName(), false));

    // A looping group is wrapped in an EdiLoop that takes over the group's occurrence limits,
    // while the segment inside is fixed to exactly one per iteration. For example, a group with
    // min 0 and max 5 gives a 0..5 loop holding a 1..1 segment.
    if (desGroup.isLoop()) {
      EdiLoop groupLoop = new EdiLoop();

      groupLoop.setId(EdiUtil.uniqueId(uniqueIds, desGroup.getName() + "Loop", true));
      groupLoop.setMaxOccurs(desGroup.getMaxOccurs());
      groupLoop.setMinOccurs(desGroup.getMinOccurs());

      groupSegment.setMinOccurs(1);
      groupSegment.setMaxOccurs(1);

      group.addChild(groupLoop);
      // From here on, the segment and any child groups are added to the loop instead of the parent
      // container.
      group = groupLoop;
    }

    DesSegment desSegment = desTemplate.findSegment(desGroup.getName());
    if (desSegment == null) {
      throw EdiUtil.error("Could not find segment " + desGroup.getName());
    }
    addFields(groupSegment, desSegment);

    group.addChild(groupSegment);

    // Child groups are built only for looping groups; the children of a non-loop group are not
    // visited.
    if (desGroup.isLoop()) {
      Vector childGroups = desGroup.getChildren();
      for (int I = 0; I < childGroups.size(); I++) {
        buildLoopGroup(group, desTemplate, (DesGroup) childGroups.get(I));
      }
    }
  }

  private void addFields(EdiSegment segment, DesSegment desSegment) {
    Vector fields = desSegment.getFields();
    for (int I = 0; I < fields.size(); I++) {
      DesField desField = (DesField) fields.get(I);
      // BOTSID fields are left out of the built segment.
      if (!(EdiUtil.namesEqual("BOTSID", desField.getName()))) {
        EdiField field;
        if (desField.isComposite()) {
          field = buildCompositeField(desField);
        } else {
          field = buildSimpleField(desField);
        }
        segment.addField(field);
      }
    }
  }

  private EdiCompositeField buildCompositeField(DesField desField) {
    EdiCompositeField field = new EdiCompositeField();

    field.setName(replaceHashes(desField.getName()));
    field.setMandatory(mandatoryFlag(desField.getStatus()));

    Vector components = desField.getComponents();
    for (int I = 0; I < components.size(); I++) {
      EdiSimpleField sub = buildSimpleField((DesField) components.get(I));
      // Each component is renamed from the composite's name plus its 1-based position, so the
      // first component gets position 1.
      sub.setName(EdiUtil.subElementName(field.getName(), I + 1));
      field.addComponent(sub);
    }

    return field;
  }

  private EdiSimpleField buildSimpleField(DesField desField) {
    EdiSimpleField field = new EdiSimpleField();

    field.setName(replaceHashes(desField.getName()));
    field.setMinLength(desField.getMinLength());
    field.setMaxLength(desField.getMaxLength());
    field.setDataType(EdiUtil.mapDataType(desField.getDataType()));

    field.setMandatory(mandatoryFlag(desField.getStatus()));

    return field;
  }

  private String replaceHashes(String desName) {
    // For example, a template name A#1 becomes A_1.
    return desName.replace('#', '_');
  }

  private int mandatoryFlag(char cStatus) {
    // Only status 'M' gives 1 (mandatory); every other status gives 0.
    return (cStatus == 'M' ? 1 : 0);
  }
}
