/*
 * Lists the message kinds exchanged with the terminal: Thyron_ constants are the kinds the
 * terminal sends and EPOS_ constants the kinds this side sends. Protocol keys its listener map by
 * each constant's name, so renaming a constant changes which registered listener a packet reaches.
 */
package de.evlabex.accept.extension.thyron;

public enum PacketType {
    Thyron_StandBy,
    Thyron_GetInformation,
    Thyron_Initialize,
    Thyron_Restart,
    Thyron_StatusReport,
    Thyron_TerminateTransaction,
    Thyron_TerminateTransaction_Sup,
    Thyron_GetSwipedTransactionData,
    Thyron_ProcessSwipedCard,
    Thyron_GetTransactionAppData,
    Thyron_FileDownload,
    Thyron_GetCashbackAmount,
    Thyron_CheckExceptionFile,
    Thyron_CheckTransactionLog,
    Thyron_GetDCCAmount,
    Thyron_ReferralPerformed,
    Thyron_GoOnline,
    Thyron_GoOnline_Sup,
    Thyron_CompleteTransaction,
    Thyron_CompleteTransaction_Sup,
    Thyron_SignatureVerified,
    Thyron_SignatureVerified_Sup,
    Thyron_LogonTransaction,
    Thyron_CardDetails,

    /**
     * Most EPOS_ kinds mirror a Thyron_ kind of the same suffix, including the _Sup variants.
     */
    EPOS_StandBy,
    EPOS_GetInformation,
    EPOS_StartProcess,
    EPOS_Initialize,
    EPOS_Restart,
    EPOS_StatusReport,
    EPOS_TerminateTransaction,
    EPOS_TerminateTransaction_Sup,
    EPOS_GetSwipedTransactionData,
    EPOS_ProcessSwipedCard,
    EPOS_GetTransactionAppData,
    EPOS_FileDownload,
    EPOS_FleContent,
    EPOS_GetCashbackAmount,
    EPOS_CheckException,
    EPOS_CheckTransactionLog,
    EPOS_GetDCCAmount,
    EPOS_ReferralPerformed,
    EPOS_GoOnline,
    EPOS_GoOnline_Sup,
    EPOS_CompleteTransaction,
    EPOS_CompleteTransaction_Sup,
    EPOS_SignatureVerified,
    EPOS_SignatureVerified_Sup,
    EPOS_LogonTransaction,
    EPOS_CardDetails

}
